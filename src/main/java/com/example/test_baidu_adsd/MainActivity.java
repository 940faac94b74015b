package com.example.test_baidu_adsd;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;

import i.gch.qti;

import org.json.JSONObject;

/**
 * Main screen with two tabs. It shows step count, calories and distance, and draws a live waveform
 * from broadcasts sent by PedometerService. It controls the service by sending STEPCOUNT_CTRL
 * broadcasts, and it also serves as the TextSwitcher view factory and the ad listener.
 */
public class MainActivity extends TabActivity implements ViewSwitcher.ViewFactory, AdViewListener {

	private SurfaceView waveview; 			// Осциллограф
	private SurfaceHolder waveviewholder;

	private Paint wavepaint;                // Рисование осциллограммы
	private Paint coordinatepaint;          // Рисование координат
	private Paint steppointpaint;           // Особым цветом для точек с шагом
	
	private TextSwitcher texts_stepcount;   // Отображение количества шагов
	private TextSwitcher texts_calorie;     // Отображение потери калорий
	private TextSwitcher texts_distace;     // Отображение пройденного расстояния
	private PedometerBroadcastReceiver broadcastR;
	
	/**
	 * Pen position of the last drawn waveform point. waveview_x is the next x in pixels; it
	 * advances by 4 per sample and wraps back to 0 at the view width.
	 */
	private float waveview_lastx;			// x-координата рисования осциллограммы запоминает последнюю позицию
	private float waveview_lasty; 			// y-координата рисования осциллограммы запоминает последнюю позицию
	private int waveview_x = 0;

	private Button buttonpausestart;
	private Button buttonclear;				// Controls Pedometer Button- used to reset step counter
    
	private RadioGroup modradiogroup;		// Interest Radio Group
	private RadioButton runRadio;			// Run Interest Radio Button
	private RadioButton walkRadio;			// Walk Interest Radio Button

	private int stepcount = 0;       // Накопленное количество шагов

    /** При первом создании */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        

        // Подготовка картин
		wavepaint = new Paint();
		wavepaint.setColor(Color.GREEN);
		coordinatepaint = new Paint();
		coordinatepaint.setColor(Color.GREEN);
		steppointpaint = new Paint();
		steppointpaint.setColor(Color.RED);
        
		// Подготовка осциллографа
		waveview = findViewById(R.id.gravitywave);
		waveviewholder = waveview.getHolder();
        
        
//----------------------------------------------------------------------------------------------------
//Подготовка к tab
        TabHost tabhost = this.getTabHost();
        TabHost.TabSpec tabspec;

//Добавить главную страницу
        tabspec = tabhost.newTabSpec("tabspec1");					// Создание новых вкладок, возвращает новый экземпляр TabSpec
        tabspec.setIndicator(null,getResources().getDrawable(R.drawable.icon));// Устанавление значков
        tabspec.setContent(R.id.tab1);							// Настройка страниц, связанных с вкладкой
        tabhost.addTab(tabspec);
        
//Добавить упражнения
        tabspec = tabhost.newTabSpec("tabspec4");					// Создание новых вкладок, возвращает новый экземпляр TabSpec
        tabspec.setIndicator(null,getResources().getDrawable(R.drawable.sport));// Устанавление значков
        tabspec.setContent(R.id.tab4);							// Настройка страниц, связанных с вкладкой
        tabhost.addTab(tabspec);									// Добавьте последнюю вкладку


//По умолчанию настроены как вкладки главной страницы
        tabhost.setCurrentTab(0);

//----------------------------------------------------------------------------------------------------
//Отображение числа шагов, калорий и расстояния
        texts_stepcount = findViewById(R.id.stepcount);
        texts_calorie = findViewById(R.id.caloriecount);
        texts_distace = findViewById(R.id.distacecount);
        
    	Animation ain = AnimationUtils.loadAnimation(this,android.R.anim.fade_in);			// Анимация постепенного появления, которая используется, когда дисплей меняется
    	Animation aout = AnimationUtils.loadAnimation(this,android.R.anim.fade_out);		// Анимация постепенного исчезновения
        
    	// The factory must be set before setText, because setText needs the switcher's views to
    	// already exist.
    	texts_stepcount.setFactory(this);
    	texts_stepcount.setInAnimation(ain);
    	texts_stepcount.setOutAnimation(aout);
    	// "0000" stays shown until the first step broadcast arrives.
    	texts_stepcount.setText("0000");
    	texts_calorie.setFactory(this);
    	texts_calorie.setInAnimation(ain);
    	texts_calorie.setOutAnimation(aout);
    	texts_calorie.setText("0000");
    	texts_distace.setFactory(this);
    	texts_distace.setInAnimation(ain);
    	texts_distace.setOutAnimation(aout);
    	texts_distace.setText("0000");


//Установите слушателя кнопки
    	buttonpausestart = findViewById(R.id.button_start_pause);
    	buttonclear = findViewById(R.id.button_clear);
        // Both buttons share one listener class, which dispatches on the view id.
        buttonpausestart.setOnClickListener(new ButtonListener());
        buttonclear.setOnClickListener(new ButtonListener());
        
//Настройки для переключателей и обработчика событий
        modradiogroup = findViewById(R.id.modradioGroup);
        runRadio = findViewById(R.id.radioButton1);
        walkRadio = findViewById(R.id.radioButton2);
        modradiogroup.setOnCheckedChangeListener(new ModRadioListener());
//----------------------------------------------------------------------------------------------------

//Службы запущены
        if (!this.isServiceRunning()) {												// Служба не запущена
        	Intent gravity_service_intent = new Intent(this,PedometerService.class);		// Создание сервиса
           	this.startService(gravity_service_intent);											// Запуск службы
        }

//Проверьте информацию обо всех службах
        this.getServiceStatus();
        this.getServiceRecordMod();
        
        qti.umeng( this);
    }
    
    
    @Override
	protected void onResume() {							// При переключении переднего плана
		super.onResume();
//Регистрация приемника широковещательных сообщений
    	System.out.println("\u521b\u5efa\u5e7f\u64ad\u63a5\u6536\u5668");
	    // A new receiver is made on every resume, and onPause unregisters it and nulls the field.
	    // The two must stay paired: unregistering a receiver that is not registered throws
	    // IllegalArgumentException.
	    this.broadcastR = new PedometerBroadcastReceiver();

		// Подписка на изменения датчика и информацию службы
		IntentFilter actionfilter = new IntentFilter();
		// These action strings must match exactly, spelling included, the ones the service sends.
		actionfilter.addAction("com.healthy.pedometer.SENSOR_CHANGEED");
		actionfilter.addAction("com.healthy.pedometer.SERVICE_INFO");
		this.registerReceiver(this.broadcastR, actionfilter);
		
	}

	@Override
	protected void onPause() {							// При уходе с переднего плана
		System.out.println("\u53d6\u6d88\u5e7f\u64ad");
    	this.unregisterReceiver(this.broadcastR);
    	this.broadcastR = null;
		super.onPause();
	}

	/**
	 * Запустите шагомер, чтобы начать службу
	 */
	public void startPedometerService() {
		// Control codes travel as the int extra "CONTROL". The service ignores any code without a
		// case, including its default of 0.
		Intent ctrlintent = new Intent();
		ctrlintent.setAction("com.healthy.pedometer.STEPCOUNT_CTRL");
		ctrlintent.putExtra("CONTROL", PedometerService.SERVICESTART);
		this.sendBroadcast(ctrlintent);
	}

	/**
	 * Остановите службу пошагового измерения
	 */
	public void stopPedometerService() {
		Intent ctrlintent = new Intent();
		ctrlintent.setAction("com.healthy.pedometer.STEPCOUNT_CTRL");
		ctrlintent.putExtra("CONTROL", PedometerService.SERVICESTOP);
		this.sendBroadcast(ctrlintent);
	}
	
	/**
	 * Очистить значения шагов в службе измерения шагов
	 */
	public void clearPedometerService() {
		Intent ctrlintent = new Intent();
		ctrlintent.setAction("com.healthy.pedometer.STEPCOUNT_CTRL");
		ctrlintent.putExtra("CONTROL", PedometerService.SERVICECLEAR);
		this.sendBroadcast(ctrlintent);
	}

	/**
	 * Определить, запущена ли служба
	 * @return Возвращает значение true, когда служба уже запущена
	 */
	public boolean isServiceRunning() {
		ActivityManager activitymng = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
		// Only the first 50 running services are inspected; a match beyond those reads as not
		// running.
		for (RunningServiceInfo serviceinfo : activitymng.getRunningServices(50))
		{
			// The match is on the exact full class name string.
			if (serviceinfo.service.getClassName().equals(PedometerService.class.getName())) {
				System.out.println("\u670d\u52a1\u5df2\u7ecf\u542f\u52a8!");
				return true;
			}
			           
		 }
		return false;
	}

	/**
	 * Просмотр статуса обслуживания
	 */
	public void getServiceStatus() {
		Intent ctrlintent = new Intent();
		ctrlintent.setAction("com.healthy.pedometer.STEPCOUNT_CTRL");
		ctrlintent.putExtra("CONTROL", PedometerService.SERVICEGETSTATUS);
		this.sendBroadcast(ctrlintent);				
	}
	
	/**
	 * Настройки режима бега/ходьбы услуги
	 * service_mod представляет собой int
	 */
	public void setServiceRecordMod(int service_mod) {
		Intent ctrlintent = new Intent();
		ctrlintent.setAction("com.healthy.pedometer.STEPCOUNT_CTRL");
		// service_mod is sent as a control code, so it must be SERVICERUNMOD (6) or SERVICEWALKMOD
		// (7), not the mode values 1 or 2 that the service reports back.
		ctrlintent.putExtra("CONTROL", service_mod);
		this.sendBroadcast(ctrlintent);		
	}
	
	/**
	 * Получите режим записи шагов службы
	 */
	public void getServiceRecordMod() {
		Intent ctrlintent = new Intent();
		ctrlintent.setAction("com.healthy.pedometer.STEPCOUNT_CTRL");
		ctrlintent.putExtra("CONTROL", PedometerService.SERVICERECODMOD);
		this.sendBroadcast(ctrlintent);				
	}

	/**
	 * Обработка информации о статусе, полученной от сервиса
	 * @param status Статус службы
	 */
	public void processServiceStatus(int status) {		
		// Status values without a case leave the label unchanged. These include INITED (1) and
		// UNKNOW (100), which is read when the intent carries only the mode.
		switch(status) {
		case PedometerService.SERVICE_STOP_STATUS: {		// Услуга не началась
			System.out.println("\u670d\u52a1\u8fd8\u672a\u5f00\u59cb\u7684");
			this.buttonpausestart.setText(R.string.BUTTON_START);
			break;
		}
		case PedometerService.SERVICE_START_STATUS: {
			System.out.println("\u670d\u52a1\u5df2\u7ecf\u662f\u5f00\u59cb\u7684");
			this.buttonpausestart.setText(R.string.BUTTON_PAUSE);
			break;
		}
		}
	}
	
	/**
	 * Обработка информации о режиме службы шагов, полученной от службы
	 * @param servicemod Режим обслуживания
	 */
	public void processServiceMod(int servicemod) {		
		// These are the mode values (1 and 2), which differ from the command codes 6 and 7.
		// Checking a button here also fires ModRadioListener, which sends the same mode back to
		// the service.
		switch(servicemod) {
		case PedometerService.SERVICE_RUN_MOD: {		// Режим бега
			System.out.println("\u8dd1\u6b65\u6a21\u5f0f");
			this.runRadio.setChecked(true);
			break;
		}
		case PedometerService.SERVICE_WALK_MOD: {		// Прогулочный режим
			System.out.println("\u884c\u8d70\u6a21\u5f0f");	
			this.walkRadio.setChecked(true);
			break;
		}
		}
	}

	
	/**
	 * Обработка и очистка
	 */
	private void clearStep() {
    	// Every displayed value is derived from zero, so all three views show 0. The service's own
    	// count is then cleared as well.
    	this.stepcount = 0;
   		texts_stepcount.setText(Integer.toString(stepcount));
    	texts_calorie.setText(Integer.toString((int)(stepcount * 0.6)));
   		texts_distace.setText(Integer.toString((int)(stepcount * 0.3)));    	
    	this.clearPedometerService();
	}

	/**
	 * Обработка и отображение на экране
	 * @param stepcount Количество шагов
	 */
	private void showStep(int stepcount) {
   		// Calories are 3 per step and distance is 0.8 per step, truncated. For example, 125 steps
   		// show 375 and 100.
   		texts_stepcount.setText(Integer.toString(stepcount));
    	texts_calorie.setText(Integer.toString(stepcount * 3));
   		texts_distace.setText(Integer.toString((int)(stepcount * 0.8)));    	
	}
	
	
	/**
	 * Рисует волновую форму:
	 * точка шага (step_status == 3) рисуется особым цветом.
	 */
	public void drawWave( float value, int step_status ) {
		// Each sample advances x by 4 pixels, so a view 1080 pixels wide holds 270 samples before
		// wrapping.
		int ppwindow_x = 4;

		//Проверка доступности холста
		Canvas cvs = this.waveviewholder.lockCanvas();
		// This first lock only checks that the surface is ready and is posted back unchanged.
		// While the surface isn't ready, the sample is dropped.
		if (cvs != null)
		{
			this.waveviewholder.unlockCanvasAndPost(cvs);
				
			float y = 0;
			// A lasty of 0 means there is no previous point, so the first segment starts at the
			// midline. A previous point that lay at exactly y 0 is treated the same way.
			if (waveview_lasty == 0)
			{	
				waveview_lasty = waveview.getHeight()/2;
			}
			// On wrap, drawing restarts at the left edge from the midline on a cleared view.
			if (waveview_x >= waveview.getWidth())	{
				waveview_x = 0;
				waveview_lasty = waveview.getHeight()/2;
				waveview_lastx = 0;
					
				// Очистить экран
				cvs = this.waveviewholder.lockCanvas();
				cvs.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
				cvs.drawLine(0,waveview.getHeight()/2,waveview.getWidth(),waveview.getHeight()/2,coordinatepaint);
				this.waveviewholder.unlockCanvasAndPost(cvs);
				cvs = this.waveviewholder.lockCanvas();
				cvs.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);				
				cvs.drawLine(0,waveview.getHeight()/2,waveview.getWidth(),waveview.getHeight()/2,coordinatepaint);
				this.waveviewholder.unlockCanvasAndPost(cvs);
			}
				
			// The point sits at the midline plus 20 px per unit. Positive values land below the
			// midline because canvas y grows downward; a value of 1.5 lands 30 px below.
			y = waveview.getHeight()/2 + 20 * value;
			Paint curpaint = null;
			// Status 3 marks a detected step.
			if (step_status == PedometerService.SERVICE_START_STATUS) {
				curpaint = this.steppointpaint;												// Если это шаг ходьбы
			}
			else {
				curpaint = this.wavepaint;
			}
			// The segment is drawn on two canvases for the same reason as the clear, and the axis
			// is redrawn each time.
			cvs = this.waveviewholder.lockCanvas();
			cvs.drawLine(0,waveview.getHeight()/2,waveview.getWidth(),waveview.getHeight()/2,coordinatepaint);
			cvs.drawLine(this.waveview_lastx,this.waveview_lasty,waveview_x , y, curpaint);
			this.waveviewholder.unlockCanvasAndPost(cvs);
			cvs = this.waveviewholder.lockCanvas();
			cvs.drawLine(0,waveview.getHeight()/2,waveview.getWidth(),waveview.getHeight()/2,coordinatepaint);
			cvs.drawLine(this.waveview_lastx,this.waveview_lasty,waveview_x , y, curpaint);
			this.waveviewholder.unlockCanvasAndPost(cvs);
			this.waveview_lastx = waveview_x ; this.waveview_lasty=y;
			waveview_x += ppwindow_x;
		}
	}

	/**
	 * Создание TextView для отображения в TextSwitcher
	 */
	public View makeView() {
		// Each TextSwitcher calls this twice, once for each of the two views it alternates
		// between.
		TextView textview = new TextView(this);
		textview.setTextSize(30);
		textview.setGravity(Gravity.CENTER_HORIZONTAL);
		textview.setBackgroundResource(R.drawable.textview_frame);
		textview.setPadding(0, 10, 0, 0);
		textview.setTextColor(Color.WHITE);
		FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		textview.setLayoutParams(layoutParam);
		return textview;		
	}

	/**
	 * Процесс обработки событий нажатия кнопки
	 *
	 */
	class ButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.button_start_pause: {
				// The label holds the state: the start text means not recording. It is set here on
				// click and by processServiceStatus from the service's reply.
				String button_text = (String)buttonpausestart.getText();
				if (button_text.hashCode() == getString(R.string.BUTTON_START).hashCode()) {
					//Запись шагов
					startPedometerService();
					buttonpausestart.setText(getString(R.string.BUTTON_PAUSE));
				}
				else {
					//Остановить запись шагов
					stopPedometerService();
					buttonpausestart.setText(getString(R.string.BUTTON_START));					
				}
				break;
			}
			case R.id.button_clear: {
				clearStep();
				break;
			}
			}
		}		
	}
	

	/**
	 * Логика обработки выбора режима переключателями:
	 *
	 */
    class ModRadioListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
    		System.out.println("\u6a21\u5f0f\u9009\u62e9....checkedId:" + checkedId);
			// radioButton1 means run and radioButton2 means walk. Any other id sends nothing.
			if (checkedId == R.id.radioButton1){ 
//Если это режим бега
				setServiceRecordMod(PedometerService.SERVICERUNMOD);
			}
			else if (checkedId == R.id.radioButton2){ 
//Сейчас режим ходьбы
				setServiceRecordMod(PedometerService.SERVICEWALKMOD);
			}				
		}    	
    }
	
	
	class PedometerBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context cxt, Intent intent) {
			// Periodic intents carry only sensor_value, while status-change intents also carry
			// step_status and step_count. A missing step_status reads as 100 and leaves the
			// counters as they are.
			if (intent.getAction().equals("com.healthy.pedometer.SENSOR_CHANGEED")) {
				//Получено изменение параметров шагомера

				float[] filter_value = intent.getFloatArrayExtra("sensor_value");
			
				int step_status = intent.getIntExtra("step_status",PedometerService.SERVICE_UNKNOW_STATUS);
				int stepcount = intent.getIntExtra("step_count", 0);
				if (step_status != PedometerService.SERVICE_UNKNOW_STATUS)	{
					//отображает количество шагов
					if (step_status == PedometerService.SERVICE_START_STATUS) {
						showStep( stepcount );
					}
				}
			
				if (filter_value != null && filter_value.length > 1) {
					//Отрисовка волны
					drawWave( filter_value[1] * 2,step_status);
				}
			
			} else if (intent.getAction().equals("com.healthy.pedometer.SERVICE_INFO")) {
			//Получение информации: статус Service и режим Mod
				System.out.println("\u670d\u52a1\u4fe1\u606f\u63a5\u6536!");
				
				// Each SERVICE_INFO carries only one of the two extras. The missing one falls back
				// to an UNKNOW value that matches no case.
				int servicestatus = intent.getIntExtra("SERVICESTATUS",PedometerService.SERVICE_UNKNOW_STATUS);
				int servicemod = intent.getIntExtra("SERVICERECORDMOD", PedometerService.SERVICE_UNKNOW_MOD);
				processServiceStatus(servicestatus);				
				processServiceMod(servicemod);
			}
		}
	
	 }


	/**
	 * The ad callbacks only log.
	 */
	@Override
	public void onAdClick(JSONObject info) {
		System.out.println("onAdClick");
	}


	@Override
	public void onAdFailed(String reason) {
		System.out.println("onAdFailed");
	}


	@Override
	public void onAdReady(AdView adView) {
		System.out.println("onAdReady");
	}


	@Override
	public void onAdShow(JSONObject info) {
		System.out.println("onAdShow");
	}


	@Override
	public void onAdSwitch() {
		System.out.println("onAdSwitch");
	}


	@Override
	public void onVideoFinish() {
		System.out.println("onVideoFinish");
	}


	@Override
	public void onVideoStart() {
		System.out.println("onVideoStart");
	}



}
