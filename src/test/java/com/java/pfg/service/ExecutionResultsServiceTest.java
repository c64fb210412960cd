/*
 * Drives ExecutionResultsService against a live database and checks its effects by reading the
 * staging tables back as strings. Before each test the settings come from TestConfig.properties in
 * the working directory, a connection is opened and both staging tables are emptied so expected
 * ids can be exact; after each test it is closed. The helpers build value objects, render tables
 * and count leftover sessions.
 */
package com.java.pfg.service;

import static org.junit.Assert.assertEquals;

import com.java.pfg.pojo.ExecutionResultsVO;
import com.java.pfg.pojo.TestResultsVO;

import java.io.FileReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs each job of ExecutionResultsService against the pilot database named in TestConfig.properties.
 */
public class ExecutionResultsServiceTest {
	
	Connection connection;
	ExecutionResultsService service = new ExecutionResultsService();
	
	@Before
	public void emptyStagingTables() throws Exception {
		Properties prop = new Properties();
		try (FileReader reader = new FileReader("TestConfig.properties")) {
			prop.load(reader);
		}
		connection = DriverManager.getConnection(prop.getProperty("strRDBConnURL"), prop.getProperty("platformUserPilot"), prop.getProperty("platformPassPilot"));
		connection.createStatement().executeUpdate("delete from testresult_staging_tb");
		connection.createStatement().executeUpdate("delete from execution_staging_tb");
	}
	
	@After
	public void close() throws Exception {
		connection.close();
	}
	
	@Test
	public void savesExecutionAndResultsWithIdsAfterTheHighest() throws Exception {
		// Seeds result id 41 under execution 6 with its other columns NULL, so the saved results
		// are expected at 42 and 43, one past the highest id, not from 1.
		PreparedStatement psmt = connection.prepareStatement("insert into testresult_staging_tb(testresult_staging_id, execution_staging_id) VALUES(?,?)");
		psmt.setInt(1, 41);
		psmt.setInt(2, 6);
		psmt.executeUpdate();
		TestResultsVO removed = result("X", "X", true, 13);
		ExecutionResultsVO executionResults = execution(7, result("PASS", "PASS", true, 11), result("FAIL", "PASS", false, 12), removed);
		executionResults.setReportPath("reports/7.html");
		// Test case 13 must therefore be absent from the saved rows.
		executionResults.removeTestResult(removed);
		
		assertEquals("All records saved successfully", service.saveToDatabase(executionResults));
		assertEquals(Arrays.asList("7 reports/7.html"), rows("execution_staging_tb"));
		// Each row reads id, actual, expected, status, testcase id, execution id; the seeded NULLs
		// print as null.
		assertEquals(Arrays.asList("41 null null null null 6", "42 PASS PASS true 11 7", "43 FAIL PASS false 12 7"), rows("testresult_staging_tb"));
		// Expects every connection the service opened to be closed.
		assertEquals(0, laterConnections());
	}
	
	@Test
	public void refusesEmptyInvalidAndRepeatedExecutions() throws Exception {
		// Null, no results and id 0 all return an empty string and write nothing.
		assertEquals("", service.saveToDatabase(null));
		assertEquals("", service.saveToDatabase(execution(8)));
		assertEquals("", service.saveToDatabase(execution(0, result("PASS", "PASS", true, 1))));
		assertEquals(Arrays.asList(), rows("execution_staging_tb"));
		assertEquals(Arrays.asList(), rows("testresult_staging_tb"));
		
		assertEquals("All records saved successfully", service.saveToDatabase(execution(9, result("PASS", "PASS", true, 1))));
		// Saving execution id 9 a second time is refused.
		assertEquals("Records could not be saved", service.saveToDatabase(execution(9, result("FAIL", "PASS", false, 2))));
		// A 256-character actual result fails the whole execution: neither execution 10 nor its
		// valid first result is kept.
		assertEquals("Records could not be saved", service.saveToDatabase(execution(10, result("PASS", "PASS", true, 3), result("F".repeat(256), "PASS", false, 4))));
		// The trailing space is the empty report path set by execution.
		assertEquals(Arrays.asList("9 "), rows("execution_staging_tb"));
		assertEquals(Arrays.asList("1 PASS PASS true 1 9"), rows("testresult_staging_tb"));
	}
	
	@Test
	public void savesResultsOnTheCallersConnectionFromIdOne() throws Exception {
		List<TestResultsVO> testResults = Arrays.asList(result("PASS", "PASS", true, 1), result("FAIL", "PASS", false, 2));
		
		// The caller supplies the connection and execution id 5; the return value counts rows
		// written, and ids start at 1 in the empty table.
		assertEquals(2, service.saveTestResultStagingTB(testResults, 5, connection));
		assertEquals(Arrays.asList("1 PASS PASS true 1 5", "2 FAIL PASS false 2 5"), rows("testresult_staging_tb"));
	}
	
	@Test
	public void sampleRunSavesExecutionOneHundred() throws Exception {
		ExecutionResultsService.main(new String[0]);
		
		assertEquals(Arrays.asList("100 "), rows("execution_staging_tb"));
		assertEquals(Arrays.asList("1 PASS PASS true 1 100"), rows("testresult_staging_tb"));
	}
	
	private TestResultsVO result(String actualResult, String expectedResult, boolean status, int testcaseId) {
		TestResultsVO testResult = new TestResultsVO();
		testResult.setActualResult(actualResult);
		testResult.setExpectedResult(expectedResult);
		testResult.setStatus(status);
		testResult.setTestcaseId(testcaseId);
		return testResult;
	}
	
	/**
	 * Report path defaults to an empty string; results are added in argument order.
	 */
	private ExecutionResultsVO execution(int executionId, TestResultsVO... testResults) {
		ExecutionResultsVO executionResults = new ExecutionResultsVO();
		executionResults.setExecution_id(executionId);
		executionResults.setReportPath("");
		for(TestResultsVO testResult : testResults)
			executionResults.addTestResults(testResult);
		return executionResults;
	}
	
	/** Connections opened after the test's own and still open half a second later. */
	private long laterConnections() throws Exception {
		// The pause gives the server time to drop sessions closed just before.
		Thread.sleep(500);
		ResultSet rs = connection.createStatement().executeQuery("select count(*) from information_schema.processlist where id > connection_id()");
		rs.next();
		return rs.getLong(1);
	}
	
	/** Each row of the table in id order, its columns joined by spaces. */
	private List<String> rows(String table) throws Exception {
		List<String> rows = new ArrayList<String>();
		// Orders by the first column, the id; the table name is concatenated, so only literal
		// names belong here.
		ResultSet rs = connection.createStatement().executeQuery("select * from " + table + " order by 1");
		while (rs.next()) {
			List<String> columns = new ArrayList<String>();
			for(int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				columns.add(String.valueOf(rs.getObject(i)));
			rows.add(String.join(" ", columns));
		}
		return rows;
	}
}
