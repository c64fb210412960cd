/*
 * Copies one ExecutionResultsVO into two staging tables within a single JDBC transaction.
 * saveToDatabase opens a connection, turns off auto-commit, inserts the execution row and then one
 * row per test result. It commits only when every insert reported a row, and otherwise rolls back.
 * The helpers share that connection and each closes its own statement. Errors are logged, not
 * thrown, so callers learn the outcome only from the returned message.
 */
package com.java.pfg.service;

import com.java.pfg.pojo.ExecutionResultsVO;
import com.java.pfg.pojo.TestResultsVO;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ExecutionResultsService {

	final Logger log = Logger.getLogger(ExecutionResultsService.class); 
	
	/**
	 * Returns the empty string when the guard below fails or when any exception escapes, such as a
	 * null connection from getConnection failing at setAutoCommit.
	 */
	public String saveToDatabase(ExecutionResultsVO executionResults) {
		
		Connection connection = null;
		
		String result = "";
		try {			
			connection = getConnection();
			// With auto-commit off, the execution row and its result rows are kept or dropped
			// together.
			connection.setAutoCommit(false);
			
			if(executionResults != null && !executionResults.getTestResults().isEmpty() && executionResults.getExecution_id() > 0 ) {
				int executionInsertedRows = saveExecutionStagingTB(executionResults.getExecution_id(), executionResults.getReportPath(), connection);
				log.info("Execution record has been set in execution staging table in platform's pilot database.");
				// The helpers catch their own SQLExceptions and return counts, so a failure shows
				// up here as 0 rows.
				if(executionInsertedRows > 0) {
					int testResultStagingInsertedRows = saveTestResultStagingTB(executionResults.getTestResults(), executionResults.getExecution_id(), connection);
					// Any count short of the list size means a partial batch, so nothing is kept.
					if(testResultStagingInsertedRows == executionResults.getTestResults().size()) {
						connection.commit();		
						result = "All records saved successfully";
					} else {
						connection.rollback();
						result = "Records could not be saved";
					}
				} else {
					connection.rollback();
					result = "Records could not be saved";
				}
			}
		} catch (Exception e) {
			log.info(e);
			try {
				if(connection != null)
					connection.rollback();
			} catch (SQLException e1) {				
				log.info(e1);
			} 
		} finally {
			// Runs on every path, including when the guard fails and nothing was written or
			// committed.
			closeConnection(connection);
		}	
		return result;
	}
	
	/**
	 * Returns the update count: 1 when the row was inserted, 0 when the statement failed.
	 */
	private int saveExecutionStagingTB(int executionId, String reportPath, Connection connection) {
		PreparedStatement psmt = null;		
		int rowCount = 0;
		String insertIntoExecutionTBQuery = "insert into execution_staging_tb(execution_staging_id, execution_staging_repoPath) VALUES(?,?)";
		try {					
			psmt = connection.prepareStatement(insertIntoExecutionTBQuery);
						
			psmt.setInt(1, executionId);
			psmt.setString(2, reportPath);
			
			rowCount = psmt.executeUpdate();																			
		} catch(SQLException e) {	
			log.info(e);
		} finally {
			closePrepareStatement(psmt);
		}	
		return rowCount;
	}
	
	/**
	 * Gives ids one apart after the current maximum; with a maximum of 41 and three results, the
	 * ids are 42, 43 and 44. A SQLException stops the loop, so the returned sum then falls short
	 * of the list size.
	 */
	public int saveTestResultStagingTB(List<TestResultsVO> testResultsVO, int executionId, Connection connection) {
		int nextId = 0;
		PreparedStatement testResultStagingPsmt = null;
		int testResultStagingInsertedRows = 0;
		String insertIntoTestrsltTBQuery = "insert into testresult_staging_tb(testresult_Staging_id,testresult_Staging_actual_rslt, testresult_Staging_expect_rslt, testresult_Staging_status, testcase_id, execution_staging_id) VALUES(?,?,?,?,?,?)";
		try {
			testResultStagingPsmt = connection.prepareStatement(insertIntoTestrsltTBQuery);
						
			// New ids continue from the highest id already in the staging table
			nextId = getNextId(connection);
			for(TestResultsVO testResultsStaging : testResultsVO) {			
				nextId = nextId+1;					
				testResultStagingPsmt.setInt(1, nextId);
				testResultStagingPsmt.setString(2, testResultsStaging.getActualResult());
				testResultStagingPsmt.setString(3, testResultsStaging.getExpectedResult());				
				testResultStagingPsmt.setBoolean(4, testResultsStaging.isStatus());
				testResultStagingPsmt.setInt(5, testResultsStaging.getTestcaseId());
				// Links each result to the execution row that was inserted earlier in the same
				// transaction.
				testResultStagingPsmt.setInt(6, executionId);				
				
				int rows = testResultStagingPsmt.executeUpdate();
				log.info("Test result record has been set in test result staging table in platform's pilot database.");																
				testResultStagingInsertedRows = testResultStagingInsertedRows + rows;						
			}
		} catch (SQLException e) {
			log.info(e);
		} finally {
			closePrepareStatement(testResultStagingPsmt);
		}			
		return testResultStagingInsertedRows;
	}
	
	/**
	 * Reads the driver, URL, user and password from TestConfig.properties, resolved against the
	 * working directory and decoded as UTF-8. Any failure is logged and null is returned.
	 */
	private Connection getConnection () {
		Connection connection = null;
		
		Properties prop = new Properties();
	    
		FileInputStream configFileInput = null;
		InputStreamReader inputReaderWithEncoding = null;
		
		try {
			configFileInput = new FileInputStream("TestConfig.properties");
			inputReaderWithEncoding = new InputStreamReader(configFileInput, StandardCharsets.UTF_8);						
			prop.load(inputReaderWithEncoding);

			String mysqlDriver = prop.getProperty("mysqlDriver");
			String pilotConnectionURL = prop.getProperty("strRDBConnURL");
			
			String pilotUserName = prop.getProperty("platformUserPilot");
			String pilotPassWord = prop.getProperty("platformPassPilot");
			
			Class.forName(mysqlDriver);
			connection = DriverManager.getConnection(pilotConnectionURL, pilotUserName, pilotPassWord);							
		} catch (ClassNotFoundException e) {
			log.info(e);
		} catch (SQLException e) {
			log.info(e);
		} catch (FileNotFoundException e) {
			log.info(e);
		} catch (IOException e) {
			log.info(e);
		} finally {
			closePropertiesConnection(configFileInput);
			closePropertiesConnection(inputReaderWithEncoding);
		}
		return connection;		
	}
	
	/**
	 * Returns the largest existing id, or 0 for an empty table, so the first id handed out is 1.
	 */
	private int getNextId(Connection connection) {		
		Statement stmt = null;
		int nextId = 0;
		String getMaxTestrsltIdQuery = "select max(testresult_staging_id) from testresult_staging_tb";
		try {
			stmt = connection.createStatement();
			
			// The count check keeps an empty table away from the max query, whose single row would
			// then hold SQL NULL.
			if(getCount(connection) > 0) { 
				ResultSet rs = stmt.executeQuery(getMaxTestrsltIdQuery);
				if (rs.next()) {			   
					nextId = rs.getInt(1);			
				}
			} else {
				nextId = 0;
			}			
		} catch(SQLException e) {
			log.info(e);
		} finally {
			closeStatement(stmt);
		}		
		return nextId;				
	}

	/**
	 * A failed query is logged and reported as 0, which getNextId treats as an empty table.
	 */
	private int getCount(Connection connection) {		
		Statement stmt = null;
		int count = 0;
		String getTestrsltCountQuery = "select count(testresult_staging_id) from testresult_staging_tb";
		try {
			stmt = connection.createStatement();			
			ResultSet rs = stmt.executeQuery(getTestrsltCountQuery);
			if (rs.next()) {			   
				count = rs.getInt(1);			
			}						
		} catch(SQLException e) {
			log.info(e);
		} finally {
			closeStatement(stmt);
		}		
		return count;				
	}
	
	private void closeConnection(Connection connection) {
		try {
			if(connection != null)
				connection.close();
		} catch(SQLException e) {
			log.info(e);
		}
	}
	
	private void closePrepareStatement(PreparedStatement stmt){
		try {
			if(stmt != null)
				stmt.close();
		} catch(SQLException e) {
			log.info(e);
		}
	}

	private void closeStatement(Statement stmt) {
		try {
			if(stmt != null)
				stmt.close();
		} catch(SQLException e) {
			log.info(e);
		}
	}

	/**
	 * One overload closes the raw file stream and the other closes its reader; each skips null and
	 * logs a failed close.
	 */
	private void closePropertiesConnection(FileInputStream configFileInput) {
		if(configFileInput != null) {
			try {
				configFileInput.close();
			} catch (IOException e) {
				log.info("Unable to close the properties file connection with FileInputStream", e);
			}
		}
	}

	private void closePropertiesConnection(InputStreamReader inputReaderWithEncoding) {
		if(inputReaderWithEncoding != null) {
			try {
				inputReaderWithEncoding.close();
			} catch (IOException e) {
				log.info("Unable to close the properties file connection with InputStreamReader", e);
			}
		}
	}

	/**
	 * Saves a sample execution with id 100, an empty report path and one passing result for test
	 * case 1, and discards the returned message.
	 */
	public static void main(String[] args) {
		TestResultsVO testResult = new TestResultsVO();
		testResult.setActualResult("PASS");
		testResult.setExpectedResult("PASS");
		testResult.setStatus(true);
		testResult.setTestcaseId(1);
		
		ExecutionResultsVO executionResults = new ExecutionResultsVO();
		executionResults.setExecution_id(100);
		executionResults.setReportPath("");
		executionResults.addTestResults(testResult);
		
		new ExecutionResultsService().saveToDatabase(executionResults);
	}
}
