/*
 * Stand-in for liveness.ui.LivenessActivity1 from the iFlytek liveness module (a local module that no
 * package registry serves). Only the names WebActivity uses in its never-called startIflyLiveness();
 * it is not registered in the manifest and nothing starts it. There is no liveness engine here: if it
 * were started it would close at once with RESULT_CANCELED.
 */
package liveness.ui;

import android.app.Activity;
import android.os.Bundle;

public class LivenessActivity1 extends Activity {

    /**
     * Intent extra: the folder the detection writes its result files to.
     */
    public static final String EXTRA_RESULT_PATH = "result_path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
