/*
 * A JobService that turns each scheduled job into a broadcast to NoticeReceiver inside this
 * package. The job id serves as the push id, and it keys the "<id>_title" and "<id>_desc" entries
 * read from the "NoticePushType" preferences.
 */
package com.zenbevio.csharp;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.calbetor.lib.base.SharedPreferencesUtils;

public class AlarmService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {

        Intent intent = new Intent(this, NoticeReceiver.class);

        int pushID = params.getJobId();
        intent.putExtra("push", pushID);

        String pushTitle = new SharedPreferencesUtils(this,"NoticePushType").get(pushID+"_title", "");
        String pushDescription = new SharedPreferencesUtils(this,"NoticePushType").get(pushID+"_desc", "");
        // Title and description are attached only when the description is non-empty, so a stored
        // title with no description is not sent.
        if(pushDescription != null && !pushDescription.isEmpty()){
            intent.putExtra("pushTitle", pushTitle);
            intent.putExtra("pushDesc", pushDescription);
        }
        intent.setPackage(getPackageName());
        this.sendBroadcast(intent);

        // The work is finished synchronously and is not rescheduled, so the job is ended here
        // before returning.
        jobFinished(params, false);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
