package com.app.cingle.data;

public final class R {
    private R() {
        //This class no instance for you :)
    }
}
