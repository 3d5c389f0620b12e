package com.taltevel.helper.callback;

public class InitInfo {
    private boolean success;
    private boolean hasExitUI;

    public InitInfo(boolean success) {
        this.success = success;
    }

    public void setHasExitUI(boolean hasExitUI) {
        this.hasExitUI = hasExitUI;
    }

    @Override
    public String toString() {
        return "InitInfo{success=" + success + ", hasExitUI=" + hasExitUI + "}";
    }
}
