-- Stand-in setup: the H2 database (MODE=Oracle) that stands in for an Oracle server. H2 runs it
-- at each new connection (INIT=RUNSCRIPT), so every line may run again.
CREATE ALIAS IF NOT EXISTS csmp_add FOR "com.ralvovel.nms.stubs.H2Functions.add";
CREATE ALIAS IF NOT EXISTS csmp_touch FOR "com.ralvovel.nms.stubs.H2Functions.touch";
CREATE SEQUENCE IF NOT EXISTS csmp_seq;
CREATE TABLE IF NOT EXISTS csmp_device (id INT PRIMARY KEY, name VARCHAR(40), status VARCHAR(10), updated TIMESTAMP);
MERGE INTO csmp_device KEY (id)
    SELECT x, 'oracle-node-' || x, CASE MOD(x, 4) WHEN 0 THEN 'DOWN' ELSE 'UP' END,
           DATEADD(MINUTE, x, TIMESTAMP '2026-01-01 12:00:00')
    FROM SYSTEM_RANGE(1, 12);
