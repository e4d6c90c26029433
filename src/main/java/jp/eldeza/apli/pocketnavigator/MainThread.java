/*
 * Runs a drawing loop on its own thread that locks the SurfaceHolder's canvas, paints one
 * navigation frame and posts it. Other threads feed it state through setters: location fixes
 * become nowGpsData, compass headings go to azimuthDegree, and the destination comes from
 * objGpsDatas by index or is set directly. Each frame shows a waiting message until a fix exists,
 * then the current position. Once a destination is set, it also shows the destination's
 * coordinates, the distance, and an arrow over a rotated background image. The loop paints only
 * after falseKeyDispatchingTimedOut clears anrFlg, and it ends after setThreadLoop(false).
 */
package jp.eldeza.apli.pocketnavigator;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.math.BigDecimal;
import java.util.ArrayList;

public class MainThread extends Thread {

	
	
	//画面の条件
    private int SCREEN_WIDTH = 0;
    /**
     * Display size in pixels, read once in the constructor; used to clear the screen, to centre
     * both images and as the rotation pivot.
     */
    private int SCREEN_HEIGHT = 0;
	    
    //メインスレッド状態
    private volatile boolean loopFlg = true;

    //時刻
    String now_time = null;

    
    //ANR回避処理
    private volatile boolean anrFlg = true;
    
    
    //GPSデータ
    private GPSdata nowGpsData = null;
    /**
     * nowGpsData is replaced on each location update and stays null until the first one;
     * objGpsData is the destination, and whether it is null decides if distance and arrow are
     * drawn.
     */
    private GPSdata objGpsData = null;
    
    //方位(方位角)
    private float azimuthDegree = 0;
    
    
    //矢印のイメージ、背景
    private Bitmap cImg = null;
    private Bitmap c2Img = null;
    
    
    //GPSデータリスト
    private ArrayList<GPSdata> objGpsDatas = null;

    
    //機能画面
    public static final int SCRN_NAVI = 0;
    public static final int SCRN_LIST = 1;
    public static final int SCRN_SET_N = 2;
    public static final int SCRN_SET_O = 3;
    public static final int SCRN_DEL_LIST = 4;
    /**
     * Only stored and returned through setScrn/getScrn; mainProc draws the same screen whatever
     * its value.
     */
    private int scrn = SCRN_NAVI;
    
    //画面初期化用
    private SurfaceHolder holder;
    private Context context;

    
    
    /**
     * メインスレッドコンストラクタ
     */
    public MainThread( SurfaceHolder holder,Context context,Handler handler) {
        this.holder = holder;

        this.context = context;
        
        //画面条件(ワイド、ハイト)保持
        WindowManager wm = (WindowManager)
        context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        SCREEN_WIDTH = disp.getWidth();
        SCREEN_HEIGHT = disp.getHeight();

        //イメージデータの読み込み
        Resources r = this.context.getResources();
        cImg = BitmapFactory.decodeResource(r, R.drawable.c);
        c2Img = BitmapFactory.decodeResource(r, R.drawable.c2);
        
        
        //起動画面、ナビ画面を設定
        scrn = SCRN_NAVI;
    }

    /**
     * 処理実行
     */
    @Override
    public void run() {
        init();
        while( loopFlg ) {

        	//フリーズ回避対応が始まっている場合は、何もしない！
        	if(anrFlg) continue;

        	//メイン処理
            Canvas c = null;
            try {
                // lockCanvas returns null when the surface is not ready; the pass then draws
                // nothing and the loop tries again.
                c= holder.lockCanvas();
                if(c!=null)
                {
                    // Drawing under the holder lock makes setThreadLoop wait until the current
                    // frame is finished.
                    synchronized(holder) {
                        mainProc(c);
                    }
                }
            }catch(Exception e) {
                // An exception from a frame is only printed, and the loop goes on to the next
                // frame.
                e.printStackTrace();
            }finally{
                // The canvas is posted even when mainProc throws, so the surface is not left
                // locked.
                if(c!=null) {
                    holder.unlockCanvasAndPost(c);
                }
            }
            
        }
    }
    
    /**
     * スレッドループ制御
     *
     * @param flg 状態維持(boolean)
     */
    public void setThreadLoop(boolean flg) {
        synchronized(holder) {
        	loopFlg = flg;
        }
    }

    /**
     * タッチイベント
     */
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // The action is read but not used; every touch is reported as handled.
            event.getAction();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    //ANR回避対応：開始
    public void trueKeyDispatchingTimedOut()
    {
    	anrFlg = true;
    }
    //ANR回避対応：解除
    public void falseKeyDispatchingTimedOut()
    {
    	anrFlg = false;
    }


    /*********************
     * GPS設定対応
     *********************/

    //GPS取得
    public void onLocationChanged(Location l) {

    	//GPSオブジェクト取得
    	nowGpsData = new GPSdata("現在地",l);
    
    }

    /**
     * GPSステータス
     */
     public void onStatusChanged(String provider,  int status, Bundle extras) {
    
     }
    
     //方位角を設定
     public void setAzimuthDegree(float degree)
     {
    	 azimuthDegree = degree;
     }
    
     /*
      * 目的地を取得
      */
     public void setGPSdata(int i)
     {
    	// Requires setGPSdatas to have supplied a list and i to be a valid index, otherwise get
    	// throws; the list element itself becomes the destination.
    	objGpsData = objGpsDatas.get(i);
     }

    /**
    * 処理(メインイベント駆動)
    * @param canvas:キャンバス
    */
    private void mainProc(Canvas canvas) throws Exception {
        
        Paint p;
        Paint p2;
        Paint p3;
        Paint p4;
        Paint p5;
        Paint p6;
        Paint p7;

    	
    	//共通
        p = new Paint();
        p.setColor(Color.BLACK);
        
        p2 = new Paint();
        p2.setColor(Color.WHITE);
        p2.setTextSize(20);
        
        p3 = new Paint();
        p3.setColor(Color.WHITE);
        p3.setTextSize(18);
        
        p4 = new Paint();
        p4.setColor(Color.YELLOW);
        p4.setTextSize(18);

        p5 = new Paint();
        p5.setColor(Color.YELLOW);
        p5.setTextSize(30);

        p6 = new Paint();
        p6.setColor(Color.YELLOW);
        p6.setTextSize(28);

        p7 = new Paint();
        p7.setColor(Color.RED);
        p7.setTextSize(28);

        canvas.drawRect(0,0,SCREEN_WIDTH,SCREEN_HEIGHT,p);

        // Text rows are placed relative to the top edge of the centred arrow, SCREEN_HEIGHT/2 -
        // cImg.getHeight()/2; without a fix the frame ends after the message.
        if(nowGpsData==null)
        {
        	//現在地情報(測位中)
        	canvas.drawText("GPSデータ取得中．．．",20, SCREEN_HEIGHT/2-cImg.getHeight()/2-140, p6);
        	canvas.drawText("※もし実機のGPS機能をオフに", 20,SCREEN_HEIGHT/2-cImg.getHeight()/2-110, p7);
        	canvas.drawText("　している場合は、GPS機能を", 20,SCREEN_HEIGHT/2-cImg.getHeight()/2-80, p7);
        	canvas.drawText("　有効にしてください", 20,SCREEN_HEIGHT/2-cImg.getHeight()/2-50, p7);
        	canvas.drawText("　また、取得に数分かかる場合", 20,SCREEN_HEIGHT/2-cImg.getHeight()/2-20, p7);
        	canvas.drawText("　があります。", 20,SCREEN_HEIGHT/2-cImg.getHeight()/2+10, p7);
        	canvas.drawText("　衛星の電波が届きやすい場所", 20,SCREEN_HEIGHT/2-cImg.getHeight()/2+40, p7);
        	canvas.drawText("　(屋外)に実機を置いてください。", 20,SCREEN_HEIGHT/2-cImg.getHeight()/2+70, p7);
        	return;
        }
        else
        {
			//現在地情報(測位後)
        	canvas.drawText("現在地",20, SCREEN_HEIGHT/2-cImg.getHeight()/2-140, p6);
        	canvas.drawText("測位時刻:"+nowGpsData.getTimeString(),30, SCREEN_HEIGHT/2-cImg.getHeight()/2-120, p3);
        	// Rounds half-up to 4 decimals on the decimal string form, so 35.68125 shows as
        	// 35.6813.
        	canvas.drawText("緯度(度):"+new BigDecimal(String.valueOf(nowGpsData.getLat())).setScale(4,BigDecimal.ROUND_HALF_UP).doubleValue(),30, SCREEN_HEIGHT/2-cImg.getHeight()/2-100, p3);
        	canvas.drawText("経度(度):"+new BigDecimal(String.valueOf(nowGpsData.getLng())).setScale(4,BigDecimal.ROUND_HALF_UP).doubleValue(),30, SCREEN_HEIGHT/2-cImg.getHeight()/2-80, p3);
        }


        // With a destination, setDistDir recomputes distance and direction into nowGpsData each
        // frame before they are drawn; nowGpsData is non-null here because the no-fix case
        // returned above.
        if(objGpsData==null)
        {
        	//目的地情報なし
        	canvas.drawText("※メニューから目的地を設定してください",20, SCREEN_HEIGHT/2-cImg.getHeight()/2-30, p7);
        }
        else
        {
        	//目的地までの距離を設定
        	nowGpsData.setDistDir(objGpsData.getLat(), objGpsData.getLng());
        	
        	//目的地情報(設定後)
        	canvas.drawText("目的地:"+objGpsData.getPlaceName(), 20,SCREEN_HEIGHT/2-cImg.getHeight()/2-50, p6);
        	canvas.drawText("緯度(度):"+new BigDecimal(String.valueOf(objGpsData.getLat())).setScale(4,BigDecimal.ROUND_HALF_UP).doubleValue(),30, SCREEN_HEIGHT/2-cImg.getHeight()/2-30, p3);
        	canvas.drawText("経度(度):"+new BigDecimal(String.valueOf(objGpsData.getLng())).setScale(4,BigDecimal.ROUND_HALF_UP).doubleValue(),30, SCREEN_HEIGHT/2-cImg.getHeight()/2-10, p3);
        	// Whole metres in plain digits, also from 10,000 km up. For example 1234.4 becomes "1234 m".
        	String distText = new BigDecimal(String.valueOf(nowGpsData.getDist())).setScale(0,BigDecimal.ROUND_HALF_UP).toPlainString()+" m";
        	canvas.drawText("目的地までの距離", SCREEN_WIDTH/2-cImg.getWidth()/2+40,SCREEN_HEIGHT/2+cImg.getHeight()/2+20,p4);
        	// Centres by taking each character as half the text size wide, then shifts 40 px
        	// right: for "1234 m" (6 chars, size 30) on a 480 px screen, x = 240 - 90 + 40 = 190.
        	canvas.drawText(distText, SCREEN_WIDTH/2-(distText.length()*p5.getTextSize()/2)+40, SCREEN_HEIGHT/2+cImg.getHeight()/2+50,p5);
        	// Rotations about the screen centre accumulate: the background turns 360 minus the
        	// heading, then the arrow turns a further getDir degrees. For example, heading 90 and
        	// direction 45 give 270 and 315, so the arrow points 45 degrees left of up.
        	canvas.rotate(360-azimuthDegree,SCREEN_WIDTH/2,SCREEN_HEIGHT/2);
        	// c2Img is positioned with cImg's size, so both images share a centre only if their
        	// sizes match.
        	canvas.drawBitmap(c2Img,(SCREEN_WIDTH-cImg.getWidth())/2,(SCREEN_HEIGHT-cImg.getHeight())/2,null);
        	canvas.rotate((float)nowGpsData.getDir(),SCREEN_WIDTH/2,SCREEN_HEIGHT/2);
        	canvas.drawBitmap(cImg,(SCREEN_WIDTH-cImg.getWidth())/2,(SCREEN_HEIGHT-cImg.getHeight())/2,null);
        }
	}

    /**
     * init() and exit() have empty bodies; run() calls init() once before looping, and
     * MainView.stopThread calls exit() before stopping the loop.
     */
    public void init()
    {
    	
    }
    
    public void exit()
    {
    }
    

    /**
     * オプションメニュー作成＆処理
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    //オプションメニュー処理
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Returns false, so no menu item is reported as handled here.
    	return false;

    }
    
    /*******************************
     * GPSdatasを取得
     *******************************/
    public ArrayList<GPSdata> getGPSdatas()
    {
    	return objGpsDatas;
    }
    
    /*******************************
     * GPSdatasを設定
     *******************************/
    public void setGPSdatas(ArrayList<GPSdata> objGpsDatas)
    {
    	this.objGpsDatas  = objGpsDatas;
    }
    
    /*******************************
     * ObjGpsDataを設定
     *******************************/
    public void setObjGpsData(GPSdata objGpsData)
    {
    	// Sets the destination directly, bypassing the list; passing null brings back the prompt
    	// to set one.
    	this.objGpsData = objGpsData;
    }
    
    /********************************
     * シーンを設定
     ********************************/
    public void setScrn(int scrn)
    {
    	this.scrn = scrn;
    }
    
    /********************************
     * シーンを取得
     ********************************/
    public int getScrn()
    {
    	return scrn;
    }
    
    /********************************
     * 現在地GPSデータを取得
     ********************************/
    
    public GPSdata getNowGpsData()
    {
    	// Null until the first location update arrives.
    	return nowGpsData;
    }
    
}
