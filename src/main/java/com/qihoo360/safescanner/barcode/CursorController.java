/*
 * Declares the preview start, stop and release calls and a cursor mode setting, where each
 * CursorMode constant carries a float ratio of 1 or 0.618.
 */
package com.qihoo360.safescanner.barcode;

/**
 * 光标控制接口
 * 
 */
public interface CursorController {
    
    public void startPreview();
    
    public void stopPreview();
    
    public void release();
    
    public void setCursorMode(CursorMode cursorMode);
    
    /**
     * 扫描框大小
     */
    public enum CursorMode {
        SQUARE(1), RECTANGULAR(0.618f);
        
        float ratio;
        
        private CursorMode(float r) {
            this.ratio = r;
        }
    }
}
