/*
 * Hosts the drawing surface and forwards every call from the activity to a MainThread, which it
 * creates on demand. The thread field is null until startThread runs, so each forwarding method
 * needs startThread to have been called first. stopThread ends the loop and waits for the thread.
 * A later startThread builds a fresh MainThread whose GPS list, destination and pause flag start
 * from their initial values again.
 */
package jp.eldeza.apli.pocketnavigator;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

public class MainView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Replaced by startThread once the previous thread has terminated, since a finished Thread
     * cannot be started again.
     */
    private MainThread thread;
    private SurfaceHolder holder;
    private Context context;

    public MainView(Context context) {
        super(context);
        this.context = context;
        holder = getHolder();
        // Registers this view for surface callbacks; all three callback bodies are empty, so the
        // thread is started and stopped only through startThread and stopThread.
        this.holder.addCallback(this);
    }

    
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /********************************************
     * メインビューサービスにタッチイベントを引き渡し 
     ********************************************/
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return thread.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
    }
    

    /**************************************
     * メインビューサービスにオプションメニューイベントを引き渡し 
     **************************************/
    public boolean onCreateOptionsMenu(Menu menu) {
        return thread.onCreateOptionsMenu(menu);

    }

    //メインビューサービスにアイテムセレクションイベントを引き渡し
    public boolean onOptionsItemSelected(MenuItem item) {
    	return thread.onOptionsItemSelected(item);

    }
    

    /***************************************
     * メインビューサービスにGPSイベントを引き渡し 
     ***************************************/
    public void onLocationChanged(Location l) {
    	thread.onLocationChanged(l);
    }

    /*
     * GPSステータス
     */
    public void onStatusChanged(String provider,  int status, Bundle extras) {
    	thread.onStatusChanged(provider, status, extras);
    }
    
    /*****************************************************
     * メインビューサービスにスレッド起動をメインクラスから依頼 
     *****************************************************/
    public void startThread() {
        // Skips creation while a thread exists and has not terminated, so repeated calls do not
        // start a second drawing loop.
        if (this.thread == null || this.thread.getState() == Thread.State.TERMINATED) {
            // The thread gets the shared holder, which it also uses as its drawing lock; new
            // Handler() needs the calling thread to have a Looper, such as the UI thread.
            this.thread = new MainThread(holder, context, new Handler());
            this.thread.start();
        }
    }


    /*****************************************************
     * メインビューサービスにスレッド終了をメインクラスから依頼 
     *****************************************************/
    public void stopThread() {
        //スレッド終了フラグ
        try {
        	// exit() runs first, then clearing the loop flag waits for any frame in progress, and
        	// join blocks until run() returns; an interrupted wait is only printed and the method
        	// returns.
        	thread.exit();
        	thread.setThreadLoop(false);
            thread.join();
        } catch (InterruptedException e) {
            //例外処理
            e.printStackTrace();
        }
    }
    
    /******************
     * ANR回避対応：開始
     ******************/
    public void trueKeyDispatchingTimedOut()
    {
    	thread.trueKeyDispatchingTimedOut();
    }

    /******************
     * ANR回避対応：解除
     ******************/
    public void falseKeyDispatchingTimedOut()
    {
    	// Needed before anything is drawn, because each new thread starts paused.
    	thread.falseKeyDispatchingTimedOut();
    }

    /******************
     * 方位角を設定
     ******************/ 
    public void setAzimuthDegree(float f)
    {
    	thread.setAzimuthDegree(f);
    }
    
    /******************
     * 目的地をThreadに通知
     ******************/ 
    public void setGPSdata(int i)
    {
    	// Valid only after setGPSdatas has supplied the list to this same thread instance.
    	thread.setGPSdata(i);
    }
    
    /*******************************
     * GPSdatasを取得
     *******************************/
    public ArrayList<GPSdata> getGPSdatas()
    {
    	 return thread.getGPSdatas();
    }
    
    /**************************
     * スレッドに設定値を送信
     *************************/
    //画面状態を設定
    public void setScrn(int scrn)
    {
    	thread.setScrn(scrn);
    }

    //現在の画面状態を取得
    public int getScrn()
    {
    	return thread.getScrn();
    }
    
    //現在のGPS情報を取得
    public GPSdata getNowGpsData()
    {
    	return thread.getNowGpsData();
    }
    
    /***************
     * GPSdatas設定
     ***************/
    public void setGPSdatas(ArrayList<GPSdata> objGpsDatas)
    {
    	// The list goes to the current thread only; a thread created by a later startThread starts
    	// with no list.
    	thread.setGPSdatas(objGpsDatas);
    }
    
    /**********
     * 目的地設定
     **********/
    public void setObjGpsData(GPSdata objGpsData)
    {
    	thread.setObjGpsData(objGpsData);
    }
}
