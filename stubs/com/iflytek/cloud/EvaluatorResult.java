// Stand-in for the iFlytek MSC SDK class com.iflytek.cloud.EvaluatorResult (the result XML).
package com.iflytek.cloud;

public class EvaluatorResult {
    private final String resultString;

    public EvaluatorResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
