package ua.com.zalvolin.autoplus.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

/*
Класс-интерфейс для работы с БД. Работы с БД и SQL (формирование запросов) должны обрабатываться
 в этом мадуле только! Интерфейс проходит по всем описанным классам
 */
public class JDBWorks extends SQLiteOpenHelper {
	/**
	 * Changing this name points to a new file, which forces a fresh copy from the asset on the
	 * next start.
	 */
	static String DB_NAME = "autoplus110";// имя бд
	/**
	 * This is read from the app's assets folder. Its content is copied only when the database file
	 * does not yet exist.
	 */
	static String ASSET_NAME = "autoplusE";// имя файла бд в ассетах
	/**
	 * Raising this makes the helper call onUpgrade on devices whose stored version is lower.
	 */
	static int DB_VER = 1;// версия базы данных
	private String DB_PATH = ""; // полный путь к базе данных
	private Context curr; //хранится контекст приложения, в котором создана база (нужно для обращения к ассетам)
	private SQLiteDatabase dbs;

    public JDBWorks(Context context) {
	    	// The absolute path is passed as the helper's name, so the helper opens exactly the
	    	// file that copyDataBase writes.
	    	super(context, context.getDatabasePath(DB_NAME).getAbsolutePath(), null, DB_VER);
	    	// The same path is kept for the existence check and for the copy target, and it must
	    	// match the path given to super.
	    	DB_PATH = context.getDatabasePath(DB_NAME).getAbsolutePath();
	    	curr = context;

	        try {
	        	// The copy has to happen before any open, so that Open() finds the tables shipped
	        	// in the asset. None of them are created in code.
	        	createDataBase();
	        } catch (IOException e) {
	        	// IOException is rewrapped as an Error, so the constructor declares nothing. A
	        	// failed copy surfaces as an unchecked Error at construction.
	        	throw new Error("Error copying database");
	    	}
    }

    //= методы для работы с внешней БД
    /**
     * Check if the database already exist to avoid re-copying the file each
     * time you open the application.
     *
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase() {
        // Existence is the only test, so an empty or partial file left by an interrupted copy
        // still counts as present.
        File dbFile = new File(DB_PATH);
        return dbFile.exists();
    }
    /**
     * Copies your database from your local assets-folder to the just created
     * empty database in the system folder, from where it can be accessed and
     * handled. This is done by transferring bytestream.
     */
    private void copyDataBase() throws IOException {
        // Open your local db as the input stream
        InputStream myInput = curr.getAssets().open(ASSET_NAME);

        // Path to the just created empty db
        String outFileName = DB_PATH;

        // Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);
        // transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, and the > 0 test also stops on that. Each pass copies
        // at most 1024 bytes.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        // Close the streams
        myOutput.flush();
        // The output is flushed and closed before the input, so the file is complete once this
        // method returns normally.
        myOutput.close();
        myInput.close();
    }
    public void createDataBase() throws IOException {
        // check if the database exists
        boolean dbExist = checkDataBase();
        // Only the file's presence is checked. Once a device has the file, a changed asset never
        // reaches it unless the file is removed or DB_NAME changes.
        if (dbExist) {
            // NOP - database already exist
            Log.d("Autoplus","Database already exists");
        } else {
            //параметры говорят, что можно только читать, но не писать
            //но мы и не будем тут писать, главное, чтобы файл создал
        	getReadableDatabase();
        	close();
            // getReadableDatabase above only creates the file and its folder, and stamps its
            // version as DB_VER; close() drops that connection, so no open sees the empty file
            // again. The copy then overwrites that file with the asset. From then on,
            // the asset's own stored version decides whether onCreate or onUpgrade runs on the
            // next open.
            try {
                // Copy the database from the assets-folder
                copyDataBase();

            } catch (IOException e) {
                // Something went wrong with copying
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Nothing is created here, because all tables come from the copied asset.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    	Log.d("Autoplus","Database Created");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	Log.d("Autoplus","Database upgraded");
		// Raising DB_VER runs this on existing installs. It drops only the Deals table, and
		// onCreate recreates nothing, so every other table keeps its old schema and rows.
		db.execSQL("DROP TABLE IF EXISTS Deals");
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
		Log.d("Autoplus","Database opened");
    	super.onOpen(db);
    	// SQLite ships with foreign-key enforcement off, and the setting lasts only for one
    	// connection. It has to be re-issued on every open for any foreign keys declared in the
    	// asset's schema to take effect on inserts and deletes.
    	db.execSQL("PRAGMA foreign_keys=ON");
    }

    //открытие и закрытие базы данных
    public void Open(){
    	// Open must be called before any data method, since dbs is null until then. It returns the
    	// helper's shared connection.
    	dbs = this.getWritableDatabase();
    }
    /**
     * This is null before Open, and a closed connection after Close.
     */
    public SQLiteDatabase GetDb(){
    	return dbs;
    }
    public void Close(){
    	// This requires a prior Open. Afterwards every data method fails until Open is called
    	// again.
    	dbs.close();
    }
    //-----------------------------------------------------------------------------------
    //- машины
    //добавление машины в базу
    //ничего не возвращает, но может возникнуть ошибка, поэтому кидает исключения.
    // добавленная запись получит идентификатор, потому переменная передаётся по ссылке
    public void AddCar(CarData car) throws Exception {
		//вот запрос для этой задачи
    	String sQuery = "INSERT INTO Cars (cName, cRegCar, cRegPlate, cDrvLic, cModel, cYear, cEngVol, cEngPow, cPurchYear, cPurchMonth, cPurchDay, cOdo, cPurchCost, cDistanceMeasure, cCostMeasure) VALUES (";
    	//наполним его данными (строки передаются параметрами)
    	sQuery += "?, ?, ?, ?, ?, "+String.valueOf(car.iYear)+", ?, "+String.valueOf(car.iEngPow)+", "+String.valueOf(car.dtPurch.getYear())+", "+String.valueOf(car.dtPurch.getMonth())+", "+String.valueOf(car.dtPurch.getDate())+", "+String.valueOf(car.iOdo)+", "+String.valueOf(car.iPurchCost)+", "+String.valueOf(car.iDistanceMeasure)+", "+String.valueOf(car.iCostMeasure);
    	//и завершим скобкой
    	sQuery += ")";
    	//закидываем всё в базу
    	dbs.execSQL(sQuery, new Object[] {String.valueOf(car.sName), String.valueOf(car.sRegCard), String.valueOf(car.sRegPlate), String.valueOf(car.sDrvLic), String.valueOf(car.sModel), String.valueOf(car.sEngVol)});
    	//получаем идентификатор новой записи
    	sQuery = "SELECT cId FROM Cars WHERE rowid=last_insert_rowid()";
    	// last_insert_rowid() belongs to the connection. This must run on dbs straight after the
    	// insert above, with no other insert in between. cId is read from that row rather than
    	// assumed to equal rowid.
    	Cursor cr = dbs.rawQuery(sQuery, new String[] {});
    	//если ничего не нашлось - кидаем ошибку
    	if (!cr.moveToFirst()) {
    		// The cursor is closed before throwing, so the failure path holds no open cursor.
    		cr.close();
    		// The record's iId stays unchanged when this is thrown, even though the insert itself
    		// may already be in the table.
    		throw new Exception("Ошибка при добавлении записи в БД");
    	}
    	//в противном случае пытаемся считать идентификатор
    	car.iId = cr.getInt(0);
    	//и не забываем закрыть курсор!
    	cr.close();
    }
    //функция обновляет описание машины в базе данных. Важно: в структуре CarData
    // машины должен быть указан корректный номер,
    //дабы программа могла понять, какую именно запись обновлять.
    public void UpdateCar(CarData car) {
    	//идентификатор в структуре есть - пытаемся искать строчку с ним в базе
    	String sQuery = "UPDATE Cars SET cName=?, cRegCar=?, cRegPlate=?, cDrvLic=?, cModel=?, cYear="+String.valueOf(car.iYear)+", cEngVol=?, cEngPow="+String.valueOf(car.iEngPow)+", cPurchYear="+String.valueOf(car.dtPurch.getYear())+", cPurchMonth="+String.valueOf(car.dtPurch.getMonth())+", cPurchDay="+String.valueOf(car.dtPurch.getDate())+", cOdo="+String.valueOf(car.iOdo)+", cPurchCost="+String.valueOf(car.iPurchCost)+", cDistanceMeasure="+String.valueOf(car.iDistanceMeasure)+", cCostMeasure="+String.valueOf(car.iCostMeasure);
    	//непонятно, как задавать сравнение с определённой строкой
    	sQuery += " WHERE (cId="+car.iId+")";
    	//выполим запрос
    	dbs.execSQL(sQuery, new Object[] {String.valueOf(car.sName), String.valueOf(car.sRegCard), String.valueOf(car.sRegPlate), String.valueOf(car.sDrvLic), String.valueOf(car.sModel), String.valueOf(car.sEngVol)});
    }
    //получение списка машин
    public ArrayList<CarData> GetCars(String query){
    	//создаём переменную-список
    	ArrayList<CarData> results = new ArrayList<CarData>();
    	//пишем весьма простейший запрос с тупой выборкой всех серий записей в бд
    	String sQuery = "SELECT * FROM Cars ";
    	//если добавили фильтр, нужно задать здесь условие (WHERE ...)
    	if (query.compareTo("")!=0) {
    		// The filter is pasted in verbatim as SQL after WHERE. It must be a complete
    		// condition, with text literals quoted by the caller. An empty string returns all
    		// rows, and a null filter throws at compareTo.
    		sQuery += "WHERE ";
    		sQuery += query;
    	}
    	// SELECT * is read by position. Columns 0 to 15 of Cars in the asset must stay in this
    	// order, with cId first, followed by the fields in the same order as the INSERT list.
    	Cursor cr = dbs.rawQuery(sQuery, new String[] {});
    	//пробегаемся по записям и заполняем структуры
    	for (int i=0; i< cr.getCount();i++) {
    		//создаём новую структуру
    		CarData current = new CarData();
    		//переводим курсор на следующую запись
    		cr.moveToPosition(i);
    		//заполняем структуру данными
	    	current.iId = cr.getInt(0);
		    	current.sName = cr.getString(1);
	    	current.sRegCard = cr.getString(2);
	    	current.sRegPlate = cr.getString(3);
	    	current.sDrvLic = cr.getString(4);
	    	current.sModel = cr.getString(5);
	    	current.iYear = cr.getInt(6);
	    	current.sEngVol = cr.getString(7);
	    	current.iEngPow = cr.getInt(8);
	    	// Whatever getYear, getMonth and getDate returned on insert is written back unchanged
	    	// through these setters. The two directions must stay symmetric, or dates will drift
	    	// on each round trip.
	    	current.dtPurch.setYear(cr.getInt(9));
	    	current.dtPurch.setMonth(cr.getInt(10));
	    	current.dtPurch.setDate(cr.getInt(11));
	    	current.iOdo = cr.getInt(12);
	    	current.iPurchCost = cr.getInt(13);
	    	current.iDistanceMeasure = cr.getInt(14);
	    	current.iCostMeasure = cr.getInt(15);
	    	//добавим полученную структуру в итоговый список
	    	results.add(current);
    	}
    	//не забывем закрыть курсор. Он нам больше не нужен
    	cr.close();
    	//и вернём список
    	return results;
    }

	/**
	 * With foreign keys on, what happens to this car's events, repairs, maintenance and insurance
	 * rows depends on the constraints in the asset's schema.
	 */
	public void DeleteCar(CarData car) {
		//это запрос на удаление записи
    	String sQuery = "DELETE FROM Cars WHERE cId="+String.valueOf(car.iId);
    	//straigh forward and don't give a damn!
		dbs.execSQL(sQuery);
	}
	//конец блока машин

	//-----------------------------------------------------------------------------------
	//- события
	//добавление нового события в базу
    //ничего не возвращает, но может возникнуть ошибка, поэтому кидает исключения.
    // добавленная запись получит идентификатор, потому переменная передаётся по ссылке
    public void AddEvent(EventRecord evt) throws Exception {
		//вот запрос для этой задачи
    	String sQuery = "INSERT INTO EventRecord (cType, cYear, cMonth, cDay, cOdo, cExtra1, cExtra2, cExtra1s, cExtra2s, cCost, cParentCar) VALUES (";
    	//наполним его данными (строки передаются параметрами)
    	sQuery += String.valueOf(evt.eType.ordinal())+", "+String.valueOf(evt.dtEvent.getYear())+", "+String.valueOf(evt.dtEvent.getMonth())+", "+String.valueOf(evt.dtEvent.getDate())+", "+String.valueOf(evt.iOdo)+", "+String.valueOf(evt.iExtra1)+", "+String.valueOf(evt.iExtra2)+", ?, ?, "+String.valueOf(evt.iCost)+", "+String.valueOf(evt.iParentCar);
    	//и завершим скобкой
    	sQuery += ")";
    	//закидываем всё в базу
    	dbs.execSQL(sQuery, new Object[] {String.valueOf(evt.sExtra1), String.valueOf(evt.sExtra2)});
    	//получаем идентификатор новой записи
    	sQuery = "SELECT cId FROM EventRecord WHERE rowid=last_insert_rowid()";
    	// This must follow the insert on the same connection, as in AddCar.
    	Cursor cr = dbs.rawQuery(sQuery, new String[] {});
    	//если ничего не нашлось - кидаем ошибку
    	if (!cr.moveToFirst()) {
    		cr.close();
    		throw new Exception("Ошибка при добавлении записи в БД");
    	}
    	//в противном случае пытаемся считать идентификатор
    	evt.iId = cr.getInt(0);
    	//и не забываем закрыть курсор!
    	cr.close();
    }
    //более сложный вариант с обновлением данных
    //функция обновляет описание события в базе данных. Важно: в структуре EventRecord
    // должен быть указан корректный номер,
    //дабы программа могла понять, какую именно запись обновлять.
    public void UpdateEvent(EventRecord evt) {
    	//идентификатор в структуре есть - пытаемся искать строчку с ним в базе
    	String sQuery = "UPDATE EventRecord SET cType="+String.valueOf(evt.eType.ordinal())+", cYear="+String.valueOf(evt.dtEvent.getYear())+", cMonth="+String.valueOf(evt.dtEvent.getMonth())+", cDay="+String.valueOf(evt.dtEvent.getDate())+", cOdo="+String.valueOf(evt.iOdo)+", cExtra1="+String.valueOf(evt.iExtra1)+", cExtra2="+String.valueOf(evt.iExtra2)+", cExtra1s=?, cExtra2s=?, cCost="+String.valueOf(evt.iCost)+", cParentCar="+String.valueOf(evt.iParentCar);
    	//непонятно, как задавать сравнение с определённой строкой
    	sQuery += " WHERE (cId="+evt.iId+")";
    	//выполим запрос
    	dbs.execSQL(sQuery, new Object[] {String.valueOf(evt.sExtra1), String.valueOf(evt.sExtra2)});
    }
    //получение списка событий
    public ArrayList<EventRecord> GetEvents(String query){
    	//создаём переменную-список
    	ArrayList<EventRecord> results = new ArrayList<EventRecord>();
    	//пишем весьма простейший запрос с тупой выборкой всех серий записей в бд
    	String sQuery = "SELECT * FROM EventRecord ";
    	//если добавили фильтр, нужно задать здесь условие (WHERE ...)
    	if (query.compareTo("")!=0) {
    		// The filter is raw SQL text placed after WHERE. An empty string returns every event,
    		// and null throws.
    		sQuery += "WHERE ";
    		sQuery += query;
    	}
    	// SELECT * is read by position, so columns 0 to 11 of EventRecord must keep the INSERT
    	// order, with cId first.
    	Cursor cr = dbs.rawQuery(sQuery, new String[] {});
    	//пробегаемся по записям и заполняем структуры
    	for (int i=0; i< cr.getCount();i++) {
    		//создаём новую структуру
    		EventRecord current = new EventRecord();
    		//переводим курсор на следующую запись
    		cr.moveToPosition(i);
    		//заполняем структуру данными
	    	current.iId = cr.getInt(0);
	    	// The enum is stored by ordinal. Reordering or inserting RecordType constants silently
	    	// changes the meaning of stored rows. A stored value outside the enum's range throws
	    	// ArrayIndexOutOfBoundsException.
	    	current.eType = RecordType.values()[cr.getInt(1)];
	    	current.dtEvent.setYear(cr.getInt(2));
	    	current.dtEvent.setMonth(cr.getInt(3));
	    	current.dtEvent.setDate(cr.getInt(4));
	    	current.iOdo = cr.getInt(5);
	    	current.iExtra1 = cr.getInt(6);
	    	current.iExtra2 = cr.getInt(7);
	    	current.sExtra1 = cr.getString(8);
	    	current.sExtra2 = cr.getString(9);
	    	current.iCost = cr.getInt(10);
	    	current.iParentCar = cr.getInt(11);
	    	//добавим полученную структуру в итоговый список
	    	results.add(current);
    	}
    	//не забывем закрыть курсор. Он нам больше не нужен
    	cr.close();
    	//и вернём список
    	return results;
    }
	//получить количество всех событий, ремонтов, ТО и страховок
	public int GetEventCount(){
    	// All rows of four tables are loaded just to take their sizes. Repair detail rows are not
    	// counted.
    	ArrayList<EventRecord> events = this.GetEvents("");
    	int cnt = events.size();
    	ArrayList<RepairRecord> repairs = this.GetRepairs("");
    	cnt += repairs.size();
		ArrayList<MaintRecord> maints = this.GetMaints("");
		cnt += maints.size();
		ArrayList<InsRecord> inses = this.GetIns("");
		cnt += inses.size();
    	return cnt;
    }
    //функция удаления события
	public void DeleteEvent(EventRecord  evt) {
		//это запрос на удаление записи
        String sQuery = "DELETE FROM EventRecord WHERE cId="+String.valueOf(evt.iId);
        //straigh forward and don't give a damn!
		dbs.execSQL(sQuery);
	}
	//конец блока событий

	//-----------------------------------------------------------------------------------
	//- словарь
	//добавление нового понятия в базу
    //ничего не возвращает, но может возникнуть ошибка, поэтому кидает исключения.
    // добавленная запись получит идентификатор, потому переменная передаётся по ссылке
    public void AddDictionary(DictionaryRecord dct) throws Exception {
		//вот запрос для этой задачи
    	String sQuery = "INSERT INTO DictionaryRecord (cPopular, cParagagraph, cText, cFeeMin, cFeeMax, cComment) VALUES (";
    	//наполним его данными (строки передаются параметрами)
    	sQuery += String.valueOf(dct.iPopular)+", ?, ?, "+String.valueOf(dct.iFeeMin)+", "+String.valueOf(dct.iFeeMax)+", ?";
    	//и завершим скобкой
    	sQuery += ")";
    	//закидываем всё в базу
    	dbs.execSQL(sQuery, new Object[] {String.valueOf(dct.sParagraph), String.valueOf(dct.sText), String.valueOf(dct.sComment)});
    	//получаем идентификатор новой записи
    	sQuery = "SELECT cId FROM DictionaryRecord WHERE rowid=last_insert_rowid()";
    	// This must follow the insert on the same connection, as in AddCar.
    	Cursor cr = dbs.rawQuery(sQuery, new String[] {});
    	//если ничего не нашлось - кидаем ошибку
    	if (!cr.moveToFirst()) {
    		cr.close();
    		throw new Exception("Ошибка при добавлении записи в БД");
    	}
    	//в противном случае пытаемся считать идентификатор
    	dct.iId = cr.getInt(0);
    	//и не забываем закрыть курсор!
    	cr.close();
    }
    //получение списка понятий
    public ArrayList<DictionaryRecord> GetDictionaries(String query){
    	//создаём переменную-список
    	ArrayList<DictionaryRecord> results = new ArrayList<DictionaryRecord>();
    	//пишем весьма простейший запрос с тупой выборкой всех серий записей в бд
    	String sQuery = "SELECT * FROM DictionaryRecord ";
    	//если добавили фильтр, нужно задать здесь условие (WHERE ...)
    	if (query.compareTo("")!=0) {
    		sQuery += "WHERE ";
    		sQuery += query;
    	}
    	// Columns 0 to 6 of DictionaryRecord must stay in INSERT order, with cId first.
    	Cursor cr = dbs.rawQuery(sQuery, new String[] {});
    	//пробегаемся по записям и заполняем структуры
    	for (int i=0; i< cr.getCount();i++) {
    		//создаём новую структуру
    		DictionaryRecord current = new DictionaryRecord();
    		//переводим курсор на следующую запись
    		cr.moveToPosition(i);
    		//заполняем структуру данными
	    	current.iId = cr.getInt(0);
	    	current.iPopular = cr.getInt(1);
	    	current.sParagraph = cr.getString(2);
	    	current.sText = cr.getString(3);
	    	current.iFeeMin = cr.getInt(4);
	    	current.iFeeMax = cr.getInt(5);
	    	current.sComment = cr.getString(6);
	    	//добавим полученную структуру в итоговый список
	    	results.add(current);
    	}
    	//не забывем закрыть курсор. Он нам больше не нужен
    	cr.close();
    	//и вернём список
    	return results;
    }
    //функция поиска в словаре
    public ArrayList<DictionaryRecord> SearchDictionary(String query){
    	//создаём переменную-список
    	ArrayList<DictionaryRecord> results = new ArrayList<DictionaryRecord>();
    	//пишем весьма простейший запрос с тупой выборкой всех серий записей в бд
    	String sQuery = "SELECT * FROM DictionaryRecord ";
    	//параметры поиска для запроса
    	String[] args = new String[] {};
    	//если задан не пустой паттерн для поиска...
    	if (query.compareTo("")!=0) {
    		//ищем строку в нескольких вариантах регистра: строчные буквы, первая прописная, все прописные
    		//создаём класс работы с локалью
    		Locale lcl = new Locale("RU", "ru");
    		//приводим строку к нижнему регистру
    		String s = query.toLowerCase(lcl);
    		// SQLite's built-in LIKE folds case only for ASCII letters, so Cyrillic text would not
    		// match across case. The search therefore tries three spellings. For "масло" the
    		// patterns are "%масло%", "%Масло%" and "%МАСЛО%". Any % or _ typed by the user still
    		// acts as a LIKE wildcard.
    		sQuery += "WHERE cText LIKE ? ";
    		//выделяем первую букву, переводим в прописной вариант
    		String s1 = s.substring(0, 1).toUpperCase(lcl);
    		s1 += s.substring(1, s.length());
    		sQuery += "OR cText LIKE ? ";
    		//делаем тоже самое, только всю строчку в верхнем регистре
    		String s2 = s1.toUpperCase(lcl);
    		sQuery += "OR cText LIKE ? ";
    		args = new String[] {"%"+s+"%", "%"+s1+"%", "%"+s2+"%"};
    		// Only the SQL text with its ? placeholders is logged, never the search words.
    		Log.d("Autoplus",sQuery);
    	}
    	// Without a search pattern, args is empty and every dictionary row is returned.
    	Cursor cr = dbs.rawQuery(sQuery, args);
    	//пробегаемся по записям и заполняем структуры
    	for (int i=0; i< cr.getCount();i++) {
    		//создаём новую структуру
    		DictionaryRecord current = new DictionaryRecord();
    		//переводим курсор на следующую запись
    		cr.moveToPosition(i);
    		//заполняем структуру данными
	    	current.iId = cr.getInt(0);
	    	current.iPopular = cr.getInt(1);
	    	current.sParagraph = cr.getString(2);
	    	current.sText = cr.getString(3);
	    	current.iFeeMin = cr.getInt(4);
	    	current.iFeeMax = cr.getInt(5);
	    	current.sComment = cr.getString(6);
	    	//добавим полученную структуру в итоговый список
	    	results.add(current);
    	}
    	//не забывем закрыть курсор. Он нам больше не нужен
    	cr.close();
    	//и вернём список
    	return results;
    }
    //функция удаления понятия из словаря
	public void DeleteDictionary(DictionaryRecord dct) {
		//это запрос на удаление записи
        String sQuery = "DELETE FROM DictionaryRecord WHERE cId="+String.valueOf(dct.iId);
        //straigh forward and don't give a damn!
		dbs.execSQL(sQuery);
	}
	//конец блока понятий словаря

	//-----------------------------------------------------------------------------------
	//- ремонты
	//добавление нового ремонта в базу
    //ничего не возвращает, но может возникнуть ошибка, поэтому кидает исключения.
    // добавленная запись получит идентификатор, потому переменная передаётся по ссылке
    public void AddRepair(RepairRecord rpr) throws Exception {
		//вот запрос для этой задачи
    	String sQuery = "INSERT INTO RepairRecord (cYear, cMonth, cDay, cOdo, cComment, cParentCar) VALUES (";
    	//наполним его данными (строки передаются параметрами)
    	sQuery += String.valueOf(rpr.dtEvent.getYear())+", "+String.valueOf(rpr.dtEvent.getMonth())+", "+String.valueOf(rpr.dtEvent.getDate())+", "+String.valueOf(rpr.iOdo)+", ?, "+String.valueOf(rpr.iParentCar);
    	//и завершим скобкой
    	sQuery += ")";
    	//закидываем всё в базу
    	dbs.execSQL(sQuery, new Object[] {String.valueOf(rpr.sComments)});
    	//получаем идентификатор новой записи
    	sQuery = "SELECT cId FROM RepairRecord WHERE rowid=last_insert_rowid()";
    	// This must follow the insert on the same connection, as in AddCar.
    	Cursor cr = dbs.rawQuery(sQuery, new String[] {});
    	//если ничего не нашлось - кидаем ошибку
    	if (!cr.moveToFirst()) {
    		cr.close();
    		throw new Exception("Ошибка при добавлении записи в БД");
    	}
    	//в противном случае пытаемся считать идентификатор
    	rpr.iId = cr.getInt(0);
    	//и не забываем закрыть курсор!
    	cr.close();
    }
    //более сложный вариант с обновлением данных
    //функция обновляет описание ремонта в базе данных. Важно: в структуре RepairRecord
    // должен быть указан корректный номер,
    //дабы программа могла понять, какую именно запись обновлять.
    public void UpdateRepair(RepairRecord rpr) {
    	//идентификатор в структуре есть - пытаемся искать строчку с ним в базе
    	String sQuery = "UPDATE RepairRecord SET cYear="+String.valueOf(rpr.dtEvent.getYear())+", cMonth="+String.valueOf(rpr.dtEvent.getMonth())+", cDay="+String.valueOf(rpr.dtEvent.getDate())+", cOdo="+String.valueOf(rpr.iOdo)+", cComment=?, cParentCar="+String.valueOf(rpr.iParentCar);
    	//непонятно, как задавать сравнение с определённой строкой
    	sQuery += " WHERE (cId="+rpr.iId+")";
    	//выполим запрос
    	dbs.execSQL(sQuery, new Object[] {String.valueOf(rpr.sComments)});
    }
    //получение списка событий ремонта
    public ArrayList<RepairRecord> GetRepairs(String query){
    	//создаём переменную-список
    	ArrayList<RepairRecord> results = new ArrayList<RepairRecord>();
    	//пишем весьма простейший запрос с тупой выборкой всех серий записей в бд
    	String sQuery = "SELECT * FROM RepairRecord ";
    	//если добавили фильтр, нужно задать здесь условие (WHERE ...)
    	if (query.compareTo("")!=0) {
    		sQuery += "WHERE ";
    		sQuery += query;
    	}
    	// Columns 0 to 6 of RepairRecord must stay in INSERT order, with cId first.
    	Cursor cr = dbs.rawQuery(sQuery, new String[] {});
    	//пробегаемся по записям и заполняем структуры
    	for (int i=0; i< cr.getCount();i++) {
    		//создаём новую структуру
    		RepairRecord current = new RepairRecord();
    		//переводим курсор на следующую запись
    		cr.moveToPosition(i);
    		//заполняем структуру данными
	    	current.iId = cr.getInt(0);
	    	current.dtEvent.setYear(cr.getInt(1));
	    	current.dtEvent.setMonth(cr.getInt(2));
	    	current.dtEvent.setDate(cr.getInt(3));
	    	current.iOdo = cr.getInt(4);
	    	current.sComments = cr.getString(5);
	    	current.iParentCar = cr.getInt(6);
	    	//добавим полученную структуру в итоговый список
	    	results.add(current);
    	}
    	//не забывем закрыть курсор. Он нам больше не нужен
    	cr.close();
    	//и вернём список
    	return results;
    }
    //функция удаления ремонта
	public void DeleteRepair(RepairRecord  rpr) {
		//это запрос на удаление записи
        String sQuery = "DELETE FROM RepairRecord WHERE cId="+String.valueOf(rpr.iId);
        //straigh forward and don't give a damn!
		dbs.execSQL(sQuery);
	}
	//конец блока ремонтов

	//---------------------------------------------------------------------------------------------------
	//- детали ремонтов
	//добавление новой детали ремонта в базу
    //ничего не возвращает, но может возникнуть ошибка, поэтому кидает исключения.
    // добавленная запись получит идентификатор, потому переменная передаётся по ссылке
    public void AddRepairDet(RepairDetailRecord rpd) throws Exception {
		//вот запрос для этой задачи
    	String sQuery = "INSERT INTO RepairDetRecord (cType, cName, cCost, cParentRep) VALUES (";
    	//наполним его данными (строки передаются параметрами)
    	sQuery += String.valueOf(rpd.eType.ordinal())+", ?, "+String.valueOf(rpd.iCost)+", "+String.valueOf(rpd.iParentRepair);
    	//и завершим скобкой
    	sQuery += ")";
    	//закидываем всё в базу
    	dbs.execSQL(sQuery, new Object[] {String.valueOf(rpd.sName)});
    	//получаем идентификатор новой записи
    	sQuery = "SELECT cId FROM RepairDetRecord WHERE rowid=last_insert_rowid()";
    	// This must follow the insert on the same connection, as in AddCar.
    	Cursor cr = dbs.rawQuery(sQuery, new String[] {});
    	//если ничего не нашлось - кидаем ошибку
    	if (!cr.moveToFirst()) {
    		cr.close();
    		throw new Exception("Ошибка при добавлении записи в БД");
    	}
    	//в противном случае пытаемся считать идентификатор
    	rpd.iId = cr.getInt(0);
    	//и не забываем закрыть курсор!
    	cr.close();
    }
    //более сложный вариант с обновлением данных
    //функция обновляет описание детали ремонта в базе данных. Важно: в структуре RepairDetailRecord
    // должен быть указан корректный номер,
    //дабы программа могла понять, какую именно запись обновлять.
    public void UpdateRepairDet(RepairDetailRecord rpd) {
    	//идентификатор в структуре есть - пытаемся искать строчку с ним в базе
    	String sQuery = "UPDATE RepairDetRecord SET cType="+String.valueOf(rpd.eType.ordinal())+", cName=?, cCost="+String.valueOf(rpd.iCost)+", cParentRep="+String.valueOf(rpd.iParentRepair);
    	//непонятно, как задавать сравнение с определённой строкой
    	sQuery += " WHERE (cId="+rpd.iId+")";
    	//выполим запрос
    	dbs.execSQL(sQuery, new Object[] {String.valueOf(rpd.sName)});
    }
    //получение списка деталей ремонта
    public ArrayList<RepairDetailRecord> GetRepairsDet(String query){
    	//создаём переменную-список
    	ArrayList<RepairDetailRecord> results = new ArrayList<RepairDetailRecord>();
    	//пишем весьма простейший запрос с тупой выборкой всех серий записей в бд
    	String sQuery = "SELECT * FROM RepairDetRecord ";
    	//если добавили фильтр, нужно задать здесь условие (WHERE ...)
    	if (query.compareTo("")!=0) {
    		sQuery += "WHERE ";
    		sQuery += query;
    	}
    	// Columns 0 to 4 of RepairDetRecord must stay in INSERT order, with cId first.
    	Cursor cr = dbs.rawQuery(sQuery, new String[] {});
    	//пробегаемся по записям и заполняем структуры
    	for (int i=0; i< cr.getCount();i++) {
    		//создаём новую структуру
    		RepairDetailRecord current = new RepairDetailRecord();
    		//переводим курсор на следующую запись
    		cr.moveToPosition(i);
    		//заполняем структуру данными
	    	current.iId = cr.getInt(0);
	    	// Same ordinal rule as for events. The order of RepairType constants must stay fixed
	    	// once rows exist.
	    	current.eType = RepairType.values()[cr.getInt(1)] ;
	    	current.sName = cr.getString(2);
	    	current.iCost = cr.getInt(3);
	    	current.iParentRepair = cr.getInt(4);
	    	//добавим полученную структуру в итоговый список
	    	results.add(current);
    	}
    	//не забывем закрыть курсор. Он нам больше не нужен
    	cr.close();
    	//и вернём список
    	return results;
    }
    //функция удаления детали ремонта
	public void DeleteRepairDet(RepairDetailRecord  rpd) {
		//это запрос на удаление записи
        String sQuery = "DELETE FROM RepairDetRecord WHERE cId="+String.valueOf(rpd.iId);
        //straigh forward and don't give a damn!
		dbs.execSQL(sQuery);
	}
	//конец блока деталей ремонтов

	//-----------------------------------------------------------------------------------
	//- ТО
	//добавление нового ТО в базу
    //ничего не возвращает, но может возникнуть ошибка, поэтому кидает исключения.
    // добавленная запись получит идентификатор, потому переменная передаётся по ссылке
    public void AddMaint(MaintRecord mtr) throws Exception {
		//вот запрос для этой задачи
    	String sQuery = "INSERT INTO MaintRecord (cName, cType, cYearL, cMonthL, cDayL, cOdoL, cYearW, cMonthW, cDayW, cOdoW, cRemPush, cRemCal, cParentCar) VALUES (";
    	//наполним его данными (строки передаются параметрами)
    	sQuery += "?, "+String.valueOf(mtr.eType.ordinal())+", "+String.valueOf(mtr.dtLast.getYear())+", "+String.valueOf(mtr.dtLast.getMonth())+", "+String.valueOf(mtr.dtLast.getDate())+", "+String.valueOf(mtr.iOdoLast)+", "+String.valueOf(mtr.dtWhen.getYear())+", "+String.valueOf(mtr.dtWhen.getMonth())+", "+String.valueOf(mtr.dtWhen.getDate())+", "+String.valueOf(mtr.iOdoWhen)+", "+String.valueOf(mtr.iReminderPush)+", ?, "+String.valueOf(mtr.iParentCar);
    	//и завершим скобкой
    	sQuery += ")";
    	//закидываем всё в базу
    	dbs.execSQL(sQuery, new Object[] {String.valueOf(mtr.sName), String.valueOf(mtr.sReminderCal)});
    	//получаем идентификатор новой записи
    	sQuery = "SELECT cId FROM MaintRecord WHERE rowid=last_insert_rowid()";
    	// This must follow the insert on the same connection, as in AddCar.
    	Cursor cr = dbs.rawQuery(sQuery, new String[] {});
    	//если ничего не нашлось - кидаем ошибку
    	if (!cr.moveToFirst()) {
    		cr.close();
    		throw new Exception("Ошибка при добавлении записи в БД");
    	}
    	//в противном случае пытаемся считать идентификатор
    	mtr.iId = cr.getInt(0);
    	//и не забываем закрыть курсор!
    	cr.close();
    }
    //более сложный вариант с обновлением данных
    //функция обновляет описание ТО в базе данных. Важно: в структуре MaintRecord
    // должен быть указан корректный номер,
    //дабы программа могла понять, какую именно запись обновлять.
    public void UpdateMaint(MaintRecord mtr) {
    	//идентификатор в структуре есть - пытаемся искать строчку с ним в базе
    	String sQuery = "UPDATE MaintRecord SET cName=?, cType="+String.valueOf(mtr.eType.ordinal())+", cYearL="+String.valueOf(mtr.dtLast.getYear())+", cMonthL="+String.valueOf(mtr.dtLast.getMonth())+", cDayL="+String.valueOf(mtr.dtLast.getDate())+", cOdoL="+String.valueOf(mtr.iOdoLast)+", cYearW="+String.valueOf(mtr.dtWhen.getYear())+", cMonthW="+String.valueOf(mtr.dtWhen.getMonth())+", cDayW="+String.valueOf(mtr.dtWhen.getDate())+", cOdoW="+String.valueOf(mtr.iOdoWhen)+", cRemPush="+String.valueOf(mtr.iReminderPush)+", cRemCal=?, cParentCar="+String.valueOf(mtr.iParentCar);
    	//непонятно, как задавать сравнение с определённой строкой
    	sQuery += " WHERE (cId="+mtr.iId+")";
    	//выполим запрос
    	dbs.execSQL(sQuery, new Object[] {String.valueOf(mtr.sName), String.valueOf(mtr.sReminderCal)});
    }
    //получение списка ТО
    public ArrayList<MaintRecord> GetMaints(String query){
    	//создаём переменную-список
    	ArrayList<MaintRecord> results = new ArrayList<MaintRecord>();
    	//пишем весьма простейший запрос с тупой выборкой всех серий записей в бд
    	String sQuery = "SELECT * FROM MaintRecord ";
    	//если добавили фильтр, нужно задать здесь условие (WHERE ...)
    	if (query.compareTo("")!=0) {
    		sQuery += "WHERE ";
    		sQuery += query;
    	}
    	// Columns 0 to 13 of MaintRecord must stay in INSERT order, with cId first.
    	Cursor cr = dbs.rawQuery(sQuery, new String[] {});
    	//пробегаемся по записям и заполняем структуры
    	for (int i=0; i< cr.getCount();i++) {
    		//создаём новую структуру
    		MaintRecord current = new MaintRecord();
    		//переводим курсор на следующую запись
    		cr.moveToPosition(i);
    		//заполняем структуру данными
	    	current.iId = cr.getInt(0);
	    	current.sName = cr.getString(1);
	    	// Same ordinal rule: MaintType constants must keep their order.
	    	current.eType = MaintType.values()[cr.getInt(2)];
	    	current.dtLast.setYear(cr.getInt(3));
	    	current.dtLast.setMonth(cr.getInt(4));
	    	current.dtLast.setDate(cr.getInt(5));
	    	current.iOdoLast = cr.getInt(6);
	    	current.dtWhen.setYear(cr.getInt(7));
	    	current.dtWhen.setMonth(cr.getInt(8));
	    	current.dtWhen.setDate(cr.getInt(9));
	    	current.iOdoWhen = cr.getInt(10);
	    	current.iReminderPush = cr.getInt(11);
	    	current.sReminderCal = cr.getString(12);
	    	current.iParentCar = cr.getInt(13);
	    	//добавим полученную структуру в итоговый список
	    	results.add(current);
    	}
    	//не забывем закрыть курсор. Он нам больше не нужен
    	cr.close();
    	//и вернём список
    	return results;
    }
    //функция удаления ТО
	public void DeleteMaint(MaintRecord  mtr) {
		//это запрос на удаление записи
        String sQuery = "DELETE FROM MaintRecord WHERE cId="+String.valueOf(mtr.iId);
        //straigh forward and don't give a damn!
		dbs.execSQL(sQuery);
	}
	//конец блока ТО

	//-----------------------------------------------------------------------------------
	//- страхование
	//добавление новой страховки в базу
    //ничего не возвращает, но может возникнуть ошибка, поэтому кидает исключения.
    // добавленная запись получит идентификатор, потому переменная передаётся по ссылке
    public void AddIns(InsRecord isr) throws Exception {
		//вот запрос для этой задачи
    	String sQuery = "INSERT INTO InsRecord (cType, cName, cComment, cYearL, cMonthL, cDayL, cYearW, cMonthW, cDayW, cRemPush, cRemCal, cParentCar) VALUES (";
    	//наполним его данными (строки передаются параметрами)
    	sQuery += String.valueOf(isr.itType.ordinal())+", ?, ?, "+String.valueOf(isr.dtLast.getYear())+", "+String.valueOf(isr.dtLast.getMonth())+", "+String.valueOf(isr.dtLast.getDate())+", "+String.valueOf(isr.dtWhen.getYear())+", "+String.valueOf(isr.dtWhen.getMonth())+", "+String.valueOf(isr.dtWhen.getDate())+", "+String.valueOf(isr.iReminderPush)+", ?, "+String.valueOf(isr.iParentCar);
    	//и завершим скобкой
    	sQuery += ")";
    	//закидываем всё в базу
    	dbs.execSQL(sQuery, new Object[] {String.valueOf(isr.sName), String.valueOf(isr.sComment), String.valueOf(isr.sReminderCal)});
    	//получаем идентификатор новой записи
    	sQuery = "SELECT cId FROM InsRecord WHERE rowid=last_insert_rowid()";
    	// This must follow the insert on the same connection, as in AddCar.
    	Cursor cr = dbs.rawQuery(sQuery, new String[] {});
    	//если ничего не нашлось - кидаем ошибку
    	if (!cr.moveToFirst()) {
    		cr.close();
    		throw new Exception("Ошибка при добавлении записи в БД");
    	}
    	//в противном случае пытаемся считать идентификатор
    	isr.iId = cr.getInt(0);
    	//и не забываем закрыть курсор!
    	cr.close();
    }
    //более сложный вариант с обновлением данных
    //функция обновляет описание страховки в базе данных. Важно: в структуре InsRecord
    // должен быть указан корректный номер,
    //дабы программа могла понять, какую именно запись обновлять.
    public void UpdateIns(InsRecord isr) {
    	//идентификатор в структуре есть - пытаемся искать строчку с ним в базе
    	String sQuery = "UPDATE InsRecord SET cType="+String.valueOf(isr.itType.ordinal())+", cName=?, cComment=?, cYearL="+String.valueOf(isr.dtLast.getYear())+", cMonthL="+String.valueOf(isr.dtLast.getMonth())+", cDayL="+String.valueOf(isr.dtLast.getDate())+", cYearW="+String.valueOf(isr.dtWhen.getYear())+", cMonthW="+String.valueOf(isr.dtWhen.getMonth())+", cDayW="+String.valueOf(isr.dtWhen.getDate())+", cRemPush="+String.valueOf(isr.iReminderPush)+", cRemCal=?, cParentCar="+String.valueOf(isr.iParentCar);
    	//непонятно, как задавать сравнение с определённой строкой
    	sQuery += " WHERE (cId="+isr.iId+")";
    	//выполим запрос
    	dbs.execSQL(sQuery, new Object[] {String.valueOf(isr.sName), String.valueOf(isr.sComment), String.valueOf(isr.sReminderCal)});
    }
    //получение списка страховок
    public ArrayList<InsRecord> GetIns(String query){
    	//создаём переменную-список
    	ArrayList<InsRecord> results = new ArrayList<InsRecord>();
    	//пишем весьма простейший запрос с тупой выборкой всех серий записей в бд
    	String sQuery = "SELECT * FROM InsRecord ";
    	//если добавили фильтр, нужно задать здесь условие (WHERE ...)
    	if (query.compareTo("")!=0) {
    		sQuery += "WHERE ";
    		sQuery += query;
    	}
    	// Columns 0 to 12 of InsRecord must stay in INSERT order, with cId first.
    	Cursor cr = dbs.rawQuery(sQuery, new String[] {});
    	//пробегаемся по записям и заполняем структуры
    	for (int i=0; i< cr.getCount();i++) {
    		//создаём новую структуру
    		InsRecord current = new InsRecord();
    		//переводим курсор на следующую запись
    		cr.moveToPosition(i);
    		//заполняем структуру данными
	    	current.iId = cr.getInt(0);
	    	// Same ordinal rule: InsType constants must keep their order.
	    	current.itType = InsType.values()[cr.getInt(1)];
	    	current.sName = cr.getString(2);
	    	current.sComment = cr.getString(3);
	    	current.dtLast.setYear(cr.getInt(4));
	    	current.dtLast.setMonth(cr.getInt(5));
	    	current.dtLast.setDate(cr.getInt(6));
	    	current.dtWhen.setYear(cr.getInt(7));
	    	current.dtWhen.setMonth(cr.getInt(8));
	    	current.dtWhen.setDate(cr.getInt(9));
	    	current.iReminderPush = cr.getInt(10);
	    	current.sReminderCal = cr.getString(11);
	    	current.iParentCar = cr.getInt(12);
	    	//добавим полученную структуру в итоговый список
	    	results.add(current);
    	}
    	//не забывем закрыть курсор. Он нам больше не нужен
    	cr.close();
    	//и вернём список
    	return results;
    }
    //функция удаления страховки
	public void DeleteIns(InsRecord  isr) {
		//это запрос на удаление записи
        String sQuery = "DELETE FROM InsRecord WHERE cId="+String.valueOf(isr.iId);
        //straigh forward and don't give a damn!
		dbs.execSQL(sQuery);
	}

	//конец блока страхования

	//-----------------------------------------------------------------------------------
	//- заполение статической информации
	//получить весь список возможных производителей
	public ArrayList<String> GetCarList() {
        //создаём переменную-список
        ArrayList<String> results = new ArrayList<String>();
        //пишем весьма простейший запрос с тупой выборкой всех серий записей в бд
        String sQuery = "SELECT DISTINCT cCarManufacturer FROM CarsBr";

    	// DISTINCT is needed because CarsBr repeats a manufacturer once per model. There is no
    	// ORDER BY, so the list comes back in SQLite's order.
    	Cursor cr = dbs.rawQuery(sQuery, new String[] {});
        //получаем бренды
    	for (int i=0; i< cr.getCount();i++) {
            cr.moveToPosition(i);
            String sAdd = cr.getString(0);
            results.add(sAdd);
        }
	    //не забывем закрыть курсор. Он нам больше не нужен
        cr.close();
        //и вернём список
        return results;
	}
	//модели для конкретного производителя
	public ArrayList<String> GetCarModels(String carManufacturer) {
        //создаём переменную-список
        ArrayList<String> results = new ArrayList<String>();
        //запрос моделей с условием по производителю (производитель передаётся параметром)
        String sQuery = "SELECT cCarModel FROM CarsBr WHERE cCarManufacturer=?";
    	// The manufacturer is bound as a parameter and matched with =, which is an exact,
    	// case-sensitive comparison. An unknown name gives an empty list.
    	Cursor cr = dbs.rawQuery(sQuery, new String[] {String.valueOf(carManufacturer)});
        //получаем модели
        for (int i=0; i<  cr.getCount();i++) {
            cr.moveToPosition(i);
            String sAdd = cr.getString(0);
            results.add(sAdd);
        }
	    //не забывем закрыть курсор. Он нам больше не нужен
        cr.close();
        //и вернём список
        return results;
	}
	//конец блока статической информации

    //видео

    //получить список ID видео
    public ArrayList<Integer> GetVideoIDs() {
        //создаём переменную-список
        ArrayList<Integer> results = new ArrayList<Integer>();
        //пишем весьма простейший запрос с тупой выборкой всех серий записей в бд
        String sQuery = "SELECT * FROM VideoList";

    	Cursor cr = dbs.rawQuery(sQuery, new String[] {});
        //получаем ID видео
    	for (int i=0; i< cr.getCount();i++) {
            cr.moveToPosition(i);
            // Position 1 is read from SELECT *, so this depends on VideoID being the second column
            // of VideoList in the asset.
            Integer intg = cr.getInt(1);
            results.add(intg);
        }
	    //не забывем закрыть курсор. Он нам больше не нужен
        cr.close();
        //и вернём список
        return results;
	}

    //получить видео по ID

    public ArrayList<Integer> GetVideoById(int id) {
        //создаём переменную-список
        ArrayList<Integer> results = new ArrayList<Integer>();
        //выборка записей видео с заданным ID
        String sQuery = "SELECT * FROM VideoList WHERE VideoID=" + id;

    	// The result is empty when the id is absent, and it has one entry per matching row, so
    	// duplicates show up as repeats.
    	Cursor cr = dbs.rawQuery(sQuery, new String[] {});
        //получаем ID видео
    	for (int i=0; i< cr.getCount();i++) {
            cr.moveToPosition(i);
            Integer intg = cr.getInt(1);
            results.add(intg);
        }
	    //не забывем закрыть курсор. Он нам больше не нужен
        cr.close();
        //и вернём список
        return results;
	}

    //функция добавления видео в базу
    public void AddVideo(int id) throws Exception {
		//вот запрос для этой задачи
        String sQuery = "INSERT INTO VideoList (VideoID) VALUES (" + id + ")";
    	//закидываем всё в базу
    	dbs.execSQL(sQuery);
    	//проверяем, что запись добавилась
    	sQuery = "SELECT iID FROM VideoList WHERE rowid=last_insert_rowid()";
    	// The new iID is only checked to exist and is not returned to the caller.
    	Cursor cr = dbs.rawQuery(sQuery, new String[] {});
    	//если ничего не нашлось - кидаем ошибку
    	if (!cr.moveToFirst()) {
    		cr.close();
    		throw new Exception("Ошибка при добавлении записи в БД");
    	}
    	//и не забываем закрыть курсор!
    	cr.close();
    }

}
