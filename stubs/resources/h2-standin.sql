-- Stand-in setup: the H2 databases (MODE=Oracle and MODE=DB2) that stand in for the Oracle and DB2
-- servers. H2 runs it at each new connection (INIT=RUNSCRIPT), so every line may run again.
CREATE ALIAS IF NOT EXISTS csmp_add FOR "com.ralvovel.nms.stubs.H2Functions.add";
CREATE ALIAS IF NOT EXISTS csmp_touch FOR "com.ralvovel.nms.stubs.H2Functions.touch";
-- DB2 built-ins that H2 lacks
CREATE ALIAS IF NOT EXISTS TIMESTAMP_FORMAT FOR "com.ralvovel.nms.stubs.H2Functions.timestampFormat";
CREATE ALIAS IF NOT EXISTS VARCHAR_FORMAT FOR "com.ralvovel.nms.stubs.H2Functions.varcharFormat";
CREATE SEQUENCE IF NOT EXISTS csmp_seq;
CREATE TABLE IF NOT EXISTS csmp_device (id INT PRIMARY KEY, name VARCHAR(40), status VARCHAR(10), updated TIMESTAMP);
MERGE INTO csmp_device KEY (id)
    SELECT x, 'node-' || x, CASE MOD(x, 4) WHEN 0 THEN 'DOWN' ELSE 'UP' END,
           DATEADD(MINUTE, x, TIMESTAMP '2026-01-01 12:00:00')
    FROM SYSTEM_RANGE(1, 12);
-- the saved-report table, from the schema that ships with the main code
RUNSCRIPT FROM 'classpath:com/ralvovel/nms/csmp/csmpaf_saved_report.sql';
