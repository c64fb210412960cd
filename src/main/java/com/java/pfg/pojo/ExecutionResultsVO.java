/*
 * Holds one test execution's id, its report path and its per-test results, which
 * ExecutionResultsService saves.
 */
package com.java.pfg.pojo;

import java.util.ArrayList;
import java.util.List;

public class ExecutionResultsVO {
	
	int execution_id;
	String reportPath;
	/**
	 * Starts empty, and getTestResults hands out this same list, so changes made by callers show
	 * here.
	 */
	List<TestResultsVO> testResults = new ArrayList<TestResultsVO>();
		
	public int getExecution_id() {
		return execution_id;
	}
	public void setExecution_id(int execution_id) {
		this.execution_id = execution_id;
	}
	
	public List<TestResultsVO> getTestResults() {
		return testResults;
	}
	public void addTestResults(TestResultsVO testResult) {
		this.testResults.add(testResult);
	}
	
	/**
	 * Removes only the first element equal to the argument; if none matches, nothing changes.
	 */
	public void removeTestResult(TestResultsVO testResult) {
		this.testResults.remove(testResult);
	}
	public String getReportPath() {
		return reportPath;
	}
	public void setReportPath(String reportPath) {
		this.reportPath = reportPath;
	}
}
