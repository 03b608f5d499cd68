-- База данных приложения: из этого файла сборка делает ассет autoplusE, который JDBWorks
-- копирует при первом запуске. Столбцы идут в том порядке, в каком JDBWorks читает их по номеру
-- (SELECT *), id первым. Операторы разделены точкой с запятой, внутри текстов её нет.

-- совпадает с JDBWorks.DB_VER, чтобы SQLiteOpenHelper не вызывал onCreate/onUpgrade для копии
PRAGMA user_version = 1;

-- машины
CREATE TABLE Cars (
	cId INTEGER PRIMARY KEY,
	cName TEXT,
	cRegCar TEXT,
	cRegPlate TEXT,
	cDrvLic TEXT,
	cModel TEXT,
	cYear INTEGER,
	cEngVol TEXT,
	cEngPow INTEGER,
	cPurchYear INTEGER,
	cPurchMonth INTEGER,
	cPurchDay INTEGER,
	cOdo INTEGER,
	cPurchCost INTEGER,
	cDistanceMeasure INTEGER,
	cCostMeasure INTEGER
);

-- события (заправки, мойки, стоянки, штрафы...), уходят вместе с машиной
CREATE TABLE EventRecord (
	cId INTEGER PRIMARY KEY,
	cType INTEGER,
	cYear INTEGER,
	cMonth INTEGER,
	cDay INTEGER,
	cOdo INTEGER,
	cExtra1 INTEGER,
	cExtra2 INTEGER,
	cExtra1s TEXT,
	cExtra2s TEXT,
	cCost INTEGER,
	cParentCar INTEGER REFERENCES Cars(cId) ON DELETE CASCADE
);

-- словарь статей КоАП РФ (ни к какой машине не привязан)
CREATE TABLE DictionaryRecord (
	cId INTEGER PRIMARY KEY,
	cPopular INTEGER,
	cParagagraph TEXT,
	cText TEXT,
	cFeeMin INTEGER,
	cFeeMax INTEGER,
	cComment TEXT
);

-- ремонты
CREATE TABLE RepairRecord (
	cId INTEGER PRIMARY KEY,
	cYear INTEGER,
	cMonth INTEGER,
	cDay INTEGER,
	cOdo INTEGER,
	cComment TEXT,
	cParentCar INTEGER REFERENCES Cars(cId) ON DELETE CASCADE
);

-- работы и запчасти ремонта, уходят вместе с ремонтом
CREATE TABLE RepairDetRecord (
	cId INTEGER PRIMARY KEY,
	cType INTEGER,
	cName TEXT,
	cCost INTEGER,
	cParentRep INTEGER REFERENCES RepairRecord(cId) ON DELETE CASCADE
);

-- плановое ТО: L - последнее, W - следующее
CREATE TABLE MaintRecord (
	cId INTEGER PRIMARY KEY,
	cName TEXT,
	cType INTEGER,
	cYearL INTEGER,
	cMonthL INTEGER,
	cDayL INTEGER,
	cOdoL INTEGER,
	cYearW INTEGER,
	cMonthW INTEGER,
	cDayW INTEGER,
	cOdoW INTEGER,
	cRemPush INTEGER,
	cRemCal TEXT,
	cParentCar INTEGER REFERENCES Cars(cId) ON DELETE CASCADE
);

-- страховки
CREATE TABLE InsRecord (
	cId INTEGER PRIMARY KEY,
	cType INTEGER,
	cName TEXT,
	cComment TEXT,
	cYearL INTEGER,
	cMonthL INTEGER,
	cDayL INTEGER,
	cYearW INTEGER,
	cMonthW INTEGER,
	cDayW INTEGER,
	cRemPush INTEGER,
	cRemCal TEXT,
	cParentCar INTEGER REFERENCES Cars(cId) ON DELETE CASCADE
);

-- справочник марок и моделей
CREATE TABLE CarsBr (
	cCarManufacturer TEXT,
	cCarModel TEXT
);

-- просмотренные видео
CREATE TABLE VideoList (
	iID INTEGER PRIMARY KEY,
	VideoID INTEGER
);

INSERT INTO CarsBr (cCarManufacturer, cCarModel) VALUES
	('Lada', 'Granta'),
	('Lada', 'Kalina'),
	('Lada', 'Priora'),
	('Lada', 'Vesta'),
	('Lada', '4x4'),
	('Hyundai', 'Solaris'),
	('Hyundai', 'Elantra'),
	('Hyundai', 'Tucson'),
	('Hyundai', 'Santa Fe'),
	('Kia', 'Rio'),
	('Kia', 'Ceed'),
	('Kia', 'Sportage'),
	('Kia', 'Sorento'),
	('Renault', 'Logan'),
	('Renault', 'Sandero'),
	('Renault', 'Duster'),
	('Toyota', 'Corolla'),
	('Toyota', 'Camry'),
	('Toyota', 'RAV4'),
	('Toyota', 'Land Cruiser'),
	('Volkswagen', 'Polo'),
	('Volkswagen', 'Golf'),
	('Volkswagen', 'Passat'),
	('Volkswagen', 'Tiguan'),
	('Suzuki', 'Swift'),
	('Suzuki', 'SX4'),
	('Suzuki', 'Vitara'),
	('Suzuki', 'Grand Vitara'),
	('Suzuki', 'Jimny');

INSERT INTO DictionaryRecord (cPopular, cParagagraph, cText, cFeeMin, cFeeMax, cComment) VALUES
	(0, '12.1 ч.1', 'Управление транспортным средством, не зарегистрированным в установленном порядке', 500, 800, ''),
	(0, '12.3 ч.1', 'Управление транспортным средством водителем, не имеющим при себе документов на право управления им, регистрационных документов на транспортное средство', 500, 500, 'или предупреждение'),
	(1, '12.6', 'Нарушение правил применения ремней безопасности или мотошлемов', 1000, 1000, ''),
	(1, '12.9 ч.2', 'Превышение установленной скорости движения транспортного средства на величину более 20, но не более 40 километров в час', 500, 500, ''),
	(1, '12.9 ч.3', 'Превышение установленной скорости движения транспортного средства на величину более 40, но не более 60 километров в час', 1000, 1500, ''),
	(0, '12.9 ч.4', 'Превышение установленной скорости движения транспортного средства на величину более 60, но не более 80 километров в час', 2000, 2500, 'или лишение права управления на срок от 4 до 6 месяцев'),
	(1, '12.12 ч.1', 'Проезд на запрещающий сигнал светофора или на запрещающий жест регулировщика', 1000, 1000, ''),
	(1, '12.16 ч.1', 'Несоблюдение требований, предписанных дорожными знаками или разметкой проезжей части дороги', 500, 500, 'или предупреждение'),
	(1, '12.18', 'Невыполнение требования Правил дорожного движения уступить дорогу пешеходам, велосипедистам или иным участникам дорожного движения, пользующимся преимуществом в движении', 1500, 2500, ''),
	(1, '12.19 ч.1', 'Нарушение правил остановки или стоянки транспортных средств', 500, 500, 'или предупреждение'),
	(0, '12.37 ч.2', 'Неисполнение владельцем транспортного средства обязанности по страхованию своей гражданской ответственности, а равно управление транспортным средством, если такое обязательное страхование заведомо отсутствует', 800, 800, '');
