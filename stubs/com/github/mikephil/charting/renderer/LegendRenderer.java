// Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by any registry here: only the members this app calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import java.util.ArrayList;
import java.util.List;

public class LegendRenderer {
    protected final ViewPortHandler mViewPortHandler;
    protected final Legend mLegend;
    protected final Paint mLegendLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG), mLegendFormPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<float[]> lines = new ArrayList<>();
    private float lineHeight;

    public LegendRenderer(ViewPortHandler viewPortHandler, Legend legend) {
        mViewPortHandler = viewPortHandler;
        mLegend = legend;
    }

    /**
     * computeLegend always rebuilds and overwrites the legend's entries from the data, unlike the
     * library, which keeps entries given through setCustom.
     */
    public void computeLegend(ChartData<?> data) {
        List<LegendEntry> list = new ArrayList<>();
        if (data != null) for (DataSet<?> s : data.getDataSets()) {
            if (data instanceof PieData) for (int i = 0; i < s.getEntryCount(); i++)
                list.add(new LegendEntry(((PieEntry) s.getEntryForIndex(i)).getLabel(), Legend.LegendForm.DEFAULT, Float.NaN, s.getColor(i)));
            else list.add(new LegendEntry(s.getLabel(), Legend.LegendForm.DEFAULT, Float.NaN, s.getColor()));
        }
        LegendEntry[] entries = list.toArray(new LegendEntry[0]);
        mLegend.setEntries(entries);
        mLegendLabelPaint.setTextSize(Utils.convertDpToPixel(mLegend.getTextSize()));
        Paint.FontMetrics fm = mLegendLabelPaint.getFontMetrics();
        lineHeight = Math.max(fm.descent - fm.ascent, Utils.convertDpToPixel(mLegend.getFormSize()));
        // The gap between entries is fixed at 6 dp here, while the library reads it from the
        // legend's x entry space setting.
        float max = mViewPortHandler.getChartWidth() * mLegend.getMaxSizePercent(), space = Utils.convertDpToPixel(6f), width = 0, widest = 0;
        boolean wrapAll = mLegend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        lines.clear();
        int start = 0;
        for (int i = 0; i < entries.length; i++) {
            float w = entryWidth(entries[i]);
            if (i > start && (wrapAll || mLegend.isWordWrapEnabled() && width + space + w > max)) {
                lines.add(new float[]{start, i, width});
                start = i;
                width = w;
            } else width += (i > start ? space : 0) + w;
        }
        if (entries.length > start) lines.add(new float[]{start, entries.length, width});
        for (float[] l : lines) widest = Math.max(widest, l[2]);
        mLegend.mNeededWidth = widest;
        mLegend.mNeededHeight = mLegend.isEnabled() ? lines.size() * lineHeight : 0f;
    }

    private float formWidth(LegendEntry e) {
        Legend.LegendForm f = e.form == Legend.LegendForm.DEFAULT ? mLegend.getForm() : e.form;
        return f == Legend.LegendForm.NONE ? 0 : Utils.convertDpToPixel(Float.isNaN(e.formSize) ? mLegend.getFormSize() : e.formSize);
    }

    private float entryWidth(LegendEntry e) {
        float form = formWidth(e);
        if (e.label == null || e.label.isEmpty()) return form;
        // The 5 dp between a form and its label is fixed here, unlike the library, which takes it
        // from the legend's form-to-text space setting.
        return form + (form > 0 ? Utils.convertDpToPixel(5f) : 0) + mLegendLabelPaint.measureText(e.label);
    }

    public void renderLegend(Canvas c) {
        if (!mLegend.isEnabled() || lines.isEmpty()) return;
        mLegendLabelPaint.setColor(mLegend.getTextColor());
        float w = mViewPortHandler.getChartWidth(), h = mViewPortHandler.getChartHeight(), xo = Utils.convertDpToPixel(mLegend.getXOffset()),
                yo = Utils.convertDpToPixel(mLegend.getYOffset()), needed = mLegend.mNeededHeight;
        float top = mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP ? yo
                : mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM ? h - yo - needed : (h - needed) / 2;
        Paint.FontMetrics fm = mLegendLabelPaint.getFontMetrics();
        LegendEntry[] entries = mLegend.getEntries();
        for (int k = 0; k < lines.size(); k++) {
            float[] line = lines.get(k);
            float x = mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT ? xo
                    : mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT ? w - xo - line[2] : (w - line[2]) / 2;
            float cy = top + k * lineHeight + lineHeight / 2;
            for (int i = (int) line[0]; i < (int) line[1]; i++) {
                LegendEntry e = entries[i];
                float form = formWidth(e);
                if (form > 0) drawForm(c, x, cy, e, mLegend);
                if (e.label != null && !e.label.isEmpty()) {
                    x += form + (form > 0 ? Utils.convertDpToPixel(5f) : 0);
                    drawLabel(c, x, cy - (fm.ascent + fm.descent) / 2, e.label);
                    x += mLegendLabelPaint.measureText(e.label);
                } else x += form;
                x += Utils.convertDpToPixel(6f);
            }
        }
    }

    protected void drawForm(Canvas c, float x, float y, LegendEntry entry, Legend legend) {
        Legend.LegendForm f = entry.form == Legend.LegendForm.DEFAULT ? legend.getForm() : entry.form;
        float size = Utils.convertDpToPixel(Float.isNaN(entry.formSize) ? legend.getFormSize() : entry.formSize), half = size / 2;
        mLegendFormPaint.setColor(entry.formColor);
        mLegendFormPaint.setStyle(Paint.Style.FILL);
        // The form stroke width is always 3 dp in this stub, so a line width set on the legend or
        // on an entry has no effect, unlike the library.
        mLegendFormPaint.setStrokeWidth(Utils.convertDpToPixel(3f));
        switch (f) {
            case NONE:
            case EMPTY:
                break;
            case CIRCLE:
                c.drawCircle(x + half, y, half, mLegendFormPaint);
                break;
            case LINE:
                c.drawLine(x, y, x + size, y, mLegendFormPaint);
                break;
            default:
                c.drawRect(x, y - half, x + size, y + half, mLegendFormPaint);
        }
    }

    protected void drawLabel(Canvas c, float x, float y, String label) { c.drawText(label, x, y, mLegendLabelPaint); }
}
