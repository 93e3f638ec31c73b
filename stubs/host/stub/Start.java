/*
 * The start: runs the app in its host (Host) with the user's steps from the command line, printing
 * what the screen shows at the start and after each step.
 */
package stub;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;

@RunWith(ParlamentRunner.class)
public class Start {

    public static void main(String[] steps) {
        System.setProperty("start.steps", String.join("\n", steps));
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        Host host = Host.launch();
        System.out.print(host.screen());
        for (String step : System.getProperty("start.steps", "").split("\n")) {
            if (step.isEmpty())
                continue;
            System.out.println("\n> " + step);
            host.step(step);
            System.out.print(host.screen());
        }
    }
}
