package at.gv.parlament;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import at.gv.parlament.utils.TimerUtil;
import java.util.List;
import org.junit.After;
import org.junit.runner.RunWith;
import stub.Host;
import stub.ParlamentRunner;

/** Runs the app from its start in the host, against the site's stand-in. */
@RunWith(ParlamentRunner.class)
public abstract class AppTest {

    protected Host host;

    /** Starts the app and does the user's steps. */
    protected Host start(String... steps) {
        host = Host.launch();
        for (String step : steps)
            host.step(step);
        return host;
    }

    protected List<String> texts() {
        return Host.texts(host.top().getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T top(Class<T> type) {
        assertEquals(type, host.top().getClass());
        return (T) host.top();
    }

    @After
    public void stopLiveTimer() {
        TimerUtil.timer.cancel();
    }
}
