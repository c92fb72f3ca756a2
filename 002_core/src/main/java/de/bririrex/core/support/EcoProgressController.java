/*
 * Tracks the percentage done and a user-facing log for a long-running task that subclasses drive
 * by setting the protected fields directly. The percentage comes from two counters, each scaled by
 * its own multiplicator, so a task of several steps can count every step from zero to progressMax.
 * Fields are volatile and the log is a copy-on-write list, so readers on other threads see values
 * as the task writes them.
 */
package de.bririrex.core.support;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;

public abstract class EcoProgressController {

    /**
     * Each log entry is one of these letters followed by its text, e.g. "e" +
     * "initDataFailed;msg"; the delimiter separates a key from its parameters.
     */
    public final static String LOG_ENTRY_TYPE_INFO = "i";
    public final static String LOG_ENTRY_TYPE_SUCCESS = "s";
    public final static String LOG_ENTRY_TYPE_ERROR = "e";
    public final static String LOG_ENTRY_PARAMETER_DELIMITER = ";";

    /**
     * Starts true, so an untouched controller reads as finished.
     */
    private volatile boolean isFinished = true;
    protected volatile boolean exceptionOccured = false;
    protected volatile Exception thrownException = null;
    private volatile List<String> log = new CopyOnWriteArrayList<String>();
    protected volatile Long progressMax = 100L;
    protected volatile Long currentProgress = 0L;
    protected volatile int progressMaxMultiplicator = 1;
    protected volatile int currentProgressMultiplicator = 1;
    private Long prevCurrentProgress = null;
    private Long prevProgressMax = null;

    protected abstract Logger getLogger();

    /**
     * Returns the live list, not a copy, so callers see later additions and clears.
     */
    public List<String> getLog() {
        return this.log;
    }

    public boolean isFinished() {
        return this.isFinished;
    }

    protected void setFinished(boolean isFinished) {
        this.isFinished = isFinished;
    }

    public boolean exceptionOccured() {
        return this.exceptionOccured;
    }

    public Exception getThrownException() {
        return this.thrownException;
    }

    public Long getProgressMax() {
        return progressMax;
    }

    public void setProgressMax(Long progressMax) {
        this.progressMax = progressMax;
    }

    public Long getCurrentProgress() {
        return currentProgress;
    }

    public void setCurrentProgress(Long currentProgress) {
        this.currentProgress = currentProgress;
    }

    public int getProgressMaxMultiplicator() {
        return progressMaxMultiplicator;
    }

    public void setProgressMaxMultiplicator(int progressMaxMultiplicator) {
        this.progressMaxMultiplicator = progressMaxMultiplicator;
    }

    public int getCurrentProgressMultiplicator() {
        return currentProgressMultiplicator;
    }

    public void setCurrentProgressMultiplicator(int currentProgressMultiplicator) {
        this.currentProgressMultiplicator = currentProgressMultiplicator;
    }

    /**
     * Computes (currentProgress * currentProgressMultiplicator) / (progressMax *
     * progressMaxMultiplicator) * 100 in float and truncates; e.g. current 100 with multiplicator
     * 1 and max 100 with multiplicator 2 gives 50. Results above 100 are returned unchanged and
     * logged.
     */
    public int getProgress() {
        // Returning early also covers a zero progressMax; with progressMax zero and current
        // nonzero, the float division gives infinity and the cast yields Integer.MAX_VALUE.
        if (currentProgress == 0) {
            return 0;
        }

        float progressMaxF = progressMax;
        float currentProgressF = currentProgress;

        progressMaxF = progressMaxMultiplicator * progressMaxF;
        currentProgressF = currentProgressMultiplicator * currentProgressF;

        float tmpResult = currentProgressF / progressMaxF;
        tmpResult *= 100;
        int progress;
        progress = (int) tmpResult;

        if (progress > 100) {
            if ((prevCurrentProgress == null) || (prevProgressMax == null) || (prevCurrentProgress != currentProgressF) || (prevProgressMax != progressMaxF)) {
                prevCurrentProgress = currentProgress;
                prevProgressMax = progressMax;
                getLogger().error("Progress bigger than 100. max: " + progressMaxF + ", current: " + currentProgressF);
            }
        }

        return progress;
    }

    /**
     * Returns to the idle state: empty log, finished, no exception, progress 0 of 100 with both
     * multiplicators back to 1.
     */
    public void reset() {
        this.log.clear();
        this.isFinished = true;
        this.exceptionOccured = false;
        this.thrownException = null;
        this.resetProgress(true);
    }


    public void clearUserLog() {
        this.log.clear();
    }


    /**
     * Pass false to keep the multiplicators, so a multi-step task can restart its per-step
     * counters without losing its step position.
     */
    protected void resetProgress(boolean resetMultiplicators) {
        this.progressMax = 100L;
        this.currentProgress = 0L;
        if (resetMultiplicators) {
            this.progressMaxMultiplicator = 1;
            this.currentProgressMultiplicator = 1;
        }
    }


    protected void addUserLogInfo(String line) {
        this.addUserLog(line, LOG_ENTRY_TYPE_INFO);
    }


    protected void addUserLogSuccess(String line) {
        addUserLog(line, LOG_ENTRY_TYPE_SUCCESS);
    }


    protected void addUserLogError(String line) {
        addUserLog(line, LOG_ENTRY_TYPE_ERROR);
    }


    /**
     * Type letter and text are joined with no separator, so the first character of every entry is
     * its type.
     */
    private void addUserLog(String line, String type) {
        this.log.add(type + line);
    }
}
