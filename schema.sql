CREATE DATABASE IF NOT EXISTS pilot;
USE pilot;

CREATE TABLE IF NOT EXISTS execution_staging_tb (
	execution_staging_id INT PRIMARY KEY,
	execution_staging_repoPath VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS testresult_staging_tb (
	testresult_staging_id INT PRIMARY KEY,
	testresult_staging_actual_rslt VARCHAR(255),
	testresult_staging_expect_rslt VARCHAR(255),
	testresult_staging_status BOOLEAN,
	testcase_id INT,
	execution_staging_id INT
);
