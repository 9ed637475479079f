/*
 * Runs one ShutdownAsyncTask per command against the test gateway and checks where the reply lands
 * in the handler's message bundle. A known command's reply comes under the command string itself.
 * An unknown command and an unreachable gateway both come under the error key, with the text
 * Connection Error.
 */
package vn.com.renvalin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;

import vn.com.renvalin.serverutils.ShutdownAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** One command exchange: the reply under the command, errors under ERROR. */
public class ShutdownAsyncTaskTest extends AppTestBase {

    private static Bundle exchange(String command) {
        Bundle[] reply = new Bundle[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only the first message's data is kept, so a later message from the same task
                // cannot replace the reply being checked.
                if (reply[0] == null) reply[0] = msg.getData();
            }
        };
        new ShutdownAsyncTask(handler, command, "gateway.example", 15010).execute();
        waitFor("the reply to " + command, () -> reply[0] != null);
        return reply[0];
    }

    @Test
    public void aReplyComesUnderItsCommandAndCommandErrorOrNoGatewayUnderERROR() {
        assertEquals("PLC Monitor", exchange("AT+getAppName").getString("AT+getAppName"));

        Bundle refused = exchange("AT+getNothing");
        assertNull(refused.getString("AT+getNothing"));
        assertEquals("Connection Error", refused.getString(ShutdownAsyncTask.CONNECTION_ERROR_STR));

        gateway.stop();
        assertEquals("Connection Error", exchange("AT+getAppName").getString(ShutdownAsyncTask.CONNECTION_ERROR_STR));
    }
}
