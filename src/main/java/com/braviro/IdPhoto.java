/*
 * Wraps a native face-check library that works through two opaque native handles kept in static
 * fields, so every instance shares them. init obtains both handles, checkSingleFace and
 * getEnvironment pass them to native calls, and release frees them. Callers should call init
 * before either check and release when done. Calling init twice releases and then re-creates the
 * handles.
 */
package com.braviro;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class IdPhoto {
    /**
     * Both handles are static and start at zero, so all instances share the same native state.
     */
    public static long hidpResult = 0 ;
    public static long handleIdp = 0 ;
    //标记当前是否已完成初始化
    public static boolean isInit = false ;
    //加载IdPhoto包
    static {
        System.loadLibrary("IdPhoto");
        Log.d("DevLog", "IdPhoto load");
    }
    /*
     *   @name: toRgbBytes
     *   @brief: 将每像素4字节的位图像素转换为每像素3字节的数组（交换第1和第3字节，丢弃第4字节）
     *   @param: Bitmap src
     *   @return: 每像素3字节的数组
     * */
    private byte[] toRgbBytes(Bitmap src) {
        // Sizing the buffer with getByteCount lets copyPixelsToBuffer fill it exactly, and array()
        // then exposes those bytes.
        ByteBuffer pxBuff = ByteBuffer.allocate(src.getByteCount());
        src.copyPixelsToBuffer(pxBuff);
        byte[] reds = pxBuff.array();
        // Each 4-byte pixel [a,b,c,d] becomes [c,b,a], so a 16-byte buffer of 4 pixels yields 12
        // bytes.
        byte[] rgbBytes = new byte[(reds.length / 4 * 3)];
        for (int i = 0; i < (reds.length / 4); i++) {
            rgbBytes[i * 3] = reds[i * 4 + 2];
            rgbBytes[i * 3 + 1] = reds[i * 4 + 1];
            rgbBytes[i * 3 + 2] = reds[i * 4];
        }
        return rgbBytes;
    }

    //判断单人脸
    public boolean checkSingleFace(Bitmap iamge) {
        int width = iamge.getWidth() ;
        int height = iamge.getHeight() ;
        //将位图像素转换为每像素3字节的数组，以便于传入Native方法
        byte[] rgb = toRgbBytes(iamge) ;

        Log.d("DevLog", "width&height " + width+"*"+height);
        Log.d("DevLog", "handleIdp " + handleIdp);
        Log.d("DevLog", "hidpResult " + hidpResult);
        int results = NativeCheckSingleFace(rgb,width,height,handleIdp,hidpResult) ;
        Log.d("DevLog", "results " + results);
        // Only a native result of 0 counts as a single face; any other code returns false.
        return (results == 0) ;
    }
    //判断环境要素
    public int[] getEnvironment(){
        Log.d("DevLog", "handleIdp "+handleIdp);
        Log.d("DevLog", "hidpResult "+hidpResult);
        int[] result = NativeGetEnvironment(handleIdp,hidpResult) ;
        Log.d("DevLog", "result " + Arrays.toString(result));
        return result ;
    }

    //传入的是每像素3字节的数组
    private native int NativeCheckSingleFace(byte[] rgb, int width, int hight, long handleIdp, long hidpResult) ;
    private native int[] NativeGetEnvironment(long handleIdp ,long hidpResult) ;

    /*
        调用init进行初始化（调用initHandleIdp和initHidpResult两个方法）
    */
    public void init(Context context){
        if(!isInit) {     //完成初始化，传递值给handleIdp和hidpResult
            // The flag is set before the native calls, so it stays true even if a handle comes
            // back as zero.
            isInit = true;
            handleIdp = initHandleIdp(context);
            hidpResult = initHidpResult();
            Log.d("DevLog", "init:hidpResult "+hidpResult);
            Log.d("DevLog", "init:handleIdp "+handleIdp);
        }else{      //当前已经初始化完成，在未调用release()的情况下再次调用了init方法
            //先进行资源释放
            release() ;
            //再调用该方法重新初始化
            init(context) ;
            Log.d("DevLog", "已经初始化~");
        }

    }

    //资源释放
    public void release(){
        if(isInit) {
            isInit=false ;
            Log.d("DevLog", "unInit:hidpResult "+hidpResult);
            // The native release calls happen inside these log expressions, so removing the log
            // lines would also skip freeing the handles.
            Log.d("DevLog", "unInit:unInitHidpResult "+(long) unInitHidpResult(hidpResult));
            Log.d("DevLog", "unInit:handleIdp "+handleIdp);
            Log.d("DevLog", "unInit:unInitHandleIdp "+unInitHandleIdp(handleIdp));
            return;
        }else{
            Log.d("DevLog", "已经释放~");
        }
    }
    //初始化句柄
    private native long initHandleIdp(Context context);
    private native long initHidpResult() ;
    //资源释放
    private native int unInitHandleIdp(long handleIdp);
    private native int unInitHidpResult(long hidpResult);
}
