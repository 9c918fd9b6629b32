-- Table that SaveReport writes a report's definition into (MariaDB/MySQL and PostgreSQL).
CREATE TABLE IF NOT EXISTS CSMPAF_SAVED_REPORT (
    report_id VARCHAR(64) NOT NULL,
    report_name VARCHAR(255),
    report_data VARCHAR(4000),
    report_header VARCHAR(1000),
    createdby VARCHAR(255),
    createdOn TIMESTAMP NULL,
    PRIMARY KEY (report_id)
)
