/*
 * Extends the historical air parameters with an optional unit. It reuses the parent's location and
 * date handling and adds one key on top of the parent's map.
 */
package com.qweather.sdk.parameter.historical;

import com.qweather.sdk.basic.Unit;

import java.util.Map;

/**
 * 历史天气查询参数
 */
public class HistoricalWeatherParameter extends HistoricalAirParameter {

    private Unit unit;

    public HistoricalWeatherParameter(String location, String date) {
        super(location, date);
    }

    @Override
    public Map<String, String> toMap() {
        Map<String, String> map = super.toMap();
        // The unit key is added only when set; otherwise the map is exactly what the parent
        // produced.
        if (unit != null) {
            map.put("unit", unit.getCode());
        }
        return map;
    }

    public HistoricalWeatherParameter unit(Unit unit) {
        this.unit = unit;
        return this;
    }
}
