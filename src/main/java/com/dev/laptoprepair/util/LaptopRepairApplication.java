package com.dev.laptoprepair.util;

import android.app.Application;

public class LaptopRepairApplication extends Application {
    // Set back to false once the greeting dialog has been scheduled in this process.
    public boolean isShowAds = true;
}
