// Stand-in for ML Kit Chinese text recognition options (com.google.mlkit.vision.text.chinese), not served by any registry here: fits the served TextRecognition.getClient; the Chinese model itself is not here.
package com.google.mlkit.vision.text.chinese;

import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;

import java.util.concurrent.Executor;

public class ChineseTextRecognizerOptions implements TextRecognizerOptionsInterface {
    private ChineseTextRecognizerOptions() {
    }

    @Override
    public int getLoggingEventId() {
        return LATIN_AND_CHINESE;
    }

    @Override
    public int getLoggingLanguageOption() {
        return LATIN_AND_CHINESE;
    }

    @Override
    public String getConfigLabel() {
        return "chinese";
    }

    @Override
    public String getLanguageHint() {
        return "zh";
    }

    @Override
    public String getLoggingLibraryName() {
        return "play-services-mlkit-text-recognition-chinese";
    }

    @Override
    public String getLoggingLibraryNameForOptionalModule() {
        return "play-services-mlkit-text-recognition-chinese";
    }

    @Override
    public String getModuleId() {
        return "mlkit.ocr.chinese";
    }

    @Override
    public Executor getExecutor() {
        return null;
    }

    @Override
    public boolean getIsThickClient() {
        return false;
    }

    /**
     * Unlike ML Kit's builder, this one has no setExecutor, so getExecutor always returns null.
     */
    public static class Builder {
        public ChineseTextRecognizerOptions build() {
            return new ChineseTextRecognizerOptions();
        }
    }
}
