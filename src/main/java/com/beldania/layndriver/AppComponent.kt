package com.beldania.layndriver

import android.app.Application

/** The app's singleton component: the objects shared by the whole process, built once. */
class AppComponent(val application: Application)
