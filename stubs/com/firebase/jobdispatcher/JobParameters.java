// Stand-in for firebase-jobdispatcher's JobParameters, written from the app's callers: the job a JobService is asked to run.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public interface JobParameters {
    String getTag();

    Bundle getExtras();
}
