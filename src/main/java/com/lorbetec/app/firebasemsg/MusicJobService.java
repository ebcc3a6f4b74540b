/*
 * A Firebase JobDispatcher service with no work to run: onStartJob returns false, so each job
 * counts as finished at once.
 */
package com.lorbetec.app.firebasemsg;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class MusicJobService  extends JobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
