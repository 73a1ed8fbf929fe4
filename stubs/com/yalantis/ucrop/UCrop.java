// Stand-in for uCrop (com.yalantis.ucrop), not served by any registry here: only the members this app calls.
package com.yalantis.ucrop;

public final class UCrop {
    public static final int RESULT_ERROR = 96;
    private static final String P = "com.yalantis.ucrop.";
    public static final String EXTRA_INPUT_URI = P + "InputUri", EXTRA_OUTPUT_URI = P + "OutputUri",
            EXTRA_OUTPUT_CROP_ASPECT_RATIO = P + "CropAspectRatio", EXTRA_OUTPUT_IMAGE_WIDTH = P + "ImageWidth",
            EXTRA_OUTPUT_IMAGE_HEIGHT = P + "ImageHeight", EXTRA_OUTPUT_OFFSET_X = P + "OffsetX",
            EXTRA_OUTPUT_OFFSET_Y = P + "OffsetY", EXTRA_ERROR = P + "Error",
            EXTRA_MAX_SIZE_X = P + "MaxSizeX", EXTRA_MAX_SIZE_Y = P + "MaxSizeY";
}
