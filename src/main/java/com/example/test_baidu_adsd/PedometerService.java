package com.example.test_baidu_adsd;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

/**
 * Started service that reads the accelerometer while recording, filters each axis, counts steps
 * from the y axis and broadcasts the results. It is controlled through STEPCOUNT_CTRL broadcasts.
 */
public class PedometerService extends Service implements SensorEventListener {

//Возможный статус механизма
public static final int SERVICE_UNKNOW_STATUS = 100;                  // Неизвестно
public static final int SERVICE_DEINIT_STATUS = 0;                    // неинициализированный
public static final int SERVICE_INITED_STATUS = 1;                    // инициализирован
public static final int SERVICE_STOP_STATUS = 2;                      // Запись шагов остановлена
public static final int SERVICE_START_STATUS = 3;                     // Режим начала стадии записи шагов


//Контроль информации
public static final int SERVICESTART = 1;							  //Запись шагов
public static final int SERVICESTOP = 2;							  //Пауза записи шагов
public static final int SERVICECLEAR = 3;							  // очистить счетчик
public static final int SERVICEGETSTATUS =4;						  //получить статус
public static final int SERVICERECODMOD = 5;						  //Получить режим шага

public static final int SERVICERUNMOD = 6;							  //Изменить на режим бега
public static final int SERVICEWALKMOD = 7;							  //Изменить на прогулочный режим
/**
 * These mode values are what the service reports back, not the commands that set a mode.
 */
public static final int SERVICE_UNKNOW_MOD = 0;						  //Нет режима
public static final int SERVICE_RUN_MOD = 1;					      //Режим бега
public static final int SERVICE_WALK_MOD = 2;                         //Режим ходьбы

//Прием информации о трансляции
private PedometerServiceReceiver psr;

private SensorManager sermng = null;
private Sensor ser = null;

public int status = PedometerService.SERVICE_DEINIT_STATUS;			  //Инициализируйте статус, если вы находитесь на стадии инициализации
private int last_step_status = 0;
private int changed_count = 0;
private int step_count = 0;											  //Считать шаги
private int recordmod = PedometerService.SERVICE_WALK_MOD;			  //Режим записи шагов: по умолчанию режим ходьбы

/**
 * Step period threshold passed to the detectors: 300 for walking, 100 for running.
 */
private int period_step = 300;										  //Порог периода шага

private WaveDetecter step_detection_x;							  //Обнаружение пиков x
private WaveFilter filter_x;										  //Фильтруйте данные акселерометра x
private WaveDetecter step_detection_y;							  //Обнаружение пика y
private WaveFilter filter_y;										  //Фильтрация данных акселерометра y
private WaveDetecter step_detection_z;							  //Обнаружение пика z
private WaveFilter filter_z;										  //Фильтрация данных акселерометра z

public void onCreate() {
	// Setup runs only while the status is DEINIT, so it happens once per instance.
	if (this.status == PedometerService.SERVICE_DEINIT_STATUS) {
		//Инициализация настроек службы
		//Создайте Sensor Manager
		this.sermng = (SensorManager)this.getSystemService(SENSOR_SERVICE);
		//Получение акселерометра
		this.ser = sermng.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		
		//Обнаружение пиков по каждой оси
		step_detection_x = new WaveDetecter(0.10f,this.period_step);
		filter_x = new WaveFilter();
		step_detection_y = new WaveDetecter(0.10f,this.period_step);
		filter_y = new WaveFilter();
		step_detection_z = new WaveDetecter(0.10f,this.period_step);
		filter_z = new WaveFilter();

//Начать принимать широковещательные данные с фронта
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.healthy.pedometer.STEPCOUNT_CTRL");
		this.psr = new PedometerServiceReceiver();		
		// This receiver takes commands from the activity.
		registerReceiver(this.psr,intentfilter);	
		
		this.status = PedometerService.SERVICE_INITED_STATUS;
	}
		super.onCreate();
	}

public void onDestroy() {
	this.sermng.unregisterListener(this);
	unregisterReceiver(this.psr);
	this.status = PedometerService.SERVICE_DEINIT_STATUS;
	super.onDestroy();
}

public void onStart(Intent intent, int startId) {		//Запуск службы
	super.onStart(intent, startId);
}

public IBinder onBind(Intent intent) {
	return null;
}

/**
 * Сброс счетчика шагов
 */
public void serviceClear() {
	this.step_count = 0;
}


/**
 * Отправить статус службы
 */
public void sendServiceStatus() {
	Intent intent = new Intent();
	intent.setAction("com.healthy.pedometer.SERVICE_INFO");
	intent.putExtra("SERVICESTATUS",this.status);
	this.sendBroadcast(intent);     
}

/**
 * Отправить режим записи услуг
 */
public void sendServiceRecordMode() {
	Intent intent = new Intent();
	intent.setAction("com.healthy.pedometer.SERVICE_INFO");
	intent.putExtra("SERVICERECORDMOD",this.recordmod);
	this.sendBroadcast(intent);     
}


/**
 * Информация об управлении поступает с фронта
 * @param control код управления
 */
public void processControl(int control) {
	switch(control) {
	case PedometerService.SERVICESTART: {
		//Запись шагов
		if (this.status != PedometerService.SERVICE_START_STATUS) {
			this.sermng.registerListener(this,this.ser, SensorManager.SENSOR_DELAY_GAME);
			this.status = PedometerService.SERVICE_START_STATUS;
		}
		break;
	}
	case PedometerService.SERVICESTOP: {
		//Пауза при записи шагов
		if (this.status == PedometerService.SERVICE_START_STATUS) {
			this.sermng.unregisterListener(this);
			this.status = PedometerService.SERVICE_STOP_STATUS;
		}
		break;
	}
	case PedometerService.SERVICECLEAR: {
		//Очистить шаг
		this.serviceClear();
		break;
	}
        case PedometerService.SERVICEGETSTATUS: {
        	//получить состояние обслуживания
        	System.out.println("SERVICESTATUS\u8bf7\u6c42!");
        	this.sendServiceStatus();
        	break;
        }
        case PedometerService.SERVICERECODMOD: {
        	//получить режим записи
        	System.out.println("SERVICERECODMOD\u8bf7\u6c42!");
        	this.sendServiceRecordMode();
        	break;
        }
	case PedometerService.SERVICERUNMOD: {
		//Переход к пробежке
		System.out.println("\u8bbe\u7f6e\u4e3a\u8dd1\u6b65\u6a21\u5f0f");

		// Running uses the shorter period. All three detectors get it so the axes stay in step.
		this.period_step = 100;
		step_detection_x.period_threshold = this.period_step;
		step_detection_y.period_threshold = this.period_step;
		step_detection_z.period_threshold = this.period_step;
		
		this.recordmod = PedometerService.SERVICE_RUN_MOD;
		break;
	}
	case PedometerService.SERVICEWALKMOD: {
		//Режим ходьбы
		System.out.println("\u8bbe\u7f6e\u4e3a\u884c\u8d70\u6a21\u5f0f");
		// Walking restores the 300 period on all three detectors.
		this.period_step = 300;
		step_detection_x.period_threshold = this.period_step;
		step_detection_y.period_threshold = this.period_step;
		step_detection_z.period_threshold = this.period_step;
		
		this.recordmod = PedometerService.SERVICE_WALK_MOD;
		break;
	}
	}
}


@Override
public void onAccuracyChanged(Sensor sensor, int accuracy) {
}

/**
 * Измерьте данные сенсора
 * SensorEvent event
 */
public void onSensorChanged(SensorEvent event) {
	Intent intent = new Intent();
		
	//Вычислить данные фильтра
	//Отфильтруйте все данные сенсора xyz
	float filtervalues[] = new float[3];
	//Фильтрация значения каждой оси
	float filtervalue_x = filter_x.computeValue(event.values[0]);
	float filtervalue_y = filter_y.computeValue(event.values[1]);
	float filtervalue_z = filter_z.computeValue(event.values[2]);
	filtervalues[0] = filtervalue_x;
	filtervalues[1] = filtervalue_y;
	filtervalues[2] = filtervalue_z;
		
	// Сохраняем два десятичных знака
	step_detection_x.isDetect( (int)(filtervalue_x * 100) / 100f );
	
	// Only the y detector's result counts steps and gates the broadcasts. The x and z detectors
	// are still fed so their state follows the signal.
	int isstep = step_detection_y.isDetect( (int)(filtervalue_y * 100) / 100f );
		
	step_detection_z.isDetect( (int)(filtervalue_z * 100) / 100f );
	   
	intent.setAction("com.healthy.pedometer.SENSOR_CHANGEED");
	//Если обнаружен шаг, увеличить счетчик
	if (isstep == PedometerService.SERVICE_START_STATUS) {
		// Это новый шаг
		step_count++;  // Один шаг
                        
		System.out.println("step count:" + step_count);
        }
      // Отправка данных шагомера на интерфейс
	if ((isstep != last_step_status) || ( changed_count > 5) ) {
		//Когда статус шагомера изменится или пройдет несколько событий, будет отправлено сообщение
		if (isstep != last_step_status) {
			intent.putExtra("step_status",isstep);
			intent.putExtra("step_count", step_count);
			intent.putExtra("sensor_value", filtervalues);
		}
			
		if (changed_count > 5) {
			intent.putExtra("sensor_value", filtervalues);

			changed_count = 0;
		}
		this.sendBroadcast(intent);

	}
	changed_count++;
	last_step_status = isstep;
	}




class PedometerServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context cxt, Intent intent) {
		// A missing CONTROL reads as 0, which matches no case and is ignored.
		int control = intent.getIntExtra("CONTROL",0);
		processControl(control);
	}
	
}


}
