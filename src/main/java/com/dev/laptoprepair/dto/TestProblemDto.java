/*
 * Wraps a "result" array of problem entries, each an id and a problem text.
 */
package com.dev.laptoprepair.dto;

import java.util.List;

public class TestProblemDto {
    private List<Result> result;

    public List<Result> getResult() {
        return result;
    }

    /**
     * Static nested, so Gson can build it; names match the JSON keys.
     */
    public static class Result {
        private Integer id;
        private String problem;

        public Integer getId() {
            return id;
        }

        public String getProblem() {
            return problem;
        }
    }
}
