/*
 * Plain value object for one test case's outcome; the setters store the actual and expected
 * strings, the pass flag and the test case id without checks, and the getters return them as
 * stored.
 */
package com.java.pfg.pojo;

/**
 * Holds one test case's actual and expected result and whether it passed.
 */
public class TestResultsVO {
	
	String actualResult;
	String expectedResult;
	/**
	 * Nothing compares the two strings; the flag stays false until setStatus is called.
	 */
	boolean status;
	int testcaseId;
	
	public String getActualResult() {
		return actualResult;
	}
	public void setActualResult(String actualResult) {
		this.actualResult = actualResult;
	}
	public String getExpectedResult() {
		return expectedResult;
	}
	public void setExpectedResult(String expectedResult) {
		this.expectedResult = expectedResult;
	}
	public boolean isStatus() {
		return status;
	}
	public void setStatus(boolean status) {
		this.status = status;
	}
	public int getTestcaseId() {
		return testcaseId;
	}
	public void setTestcaseId(int testcaseId) {
		this.testcaseId = testcaseId;
	}
}
