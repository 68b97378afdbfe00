package com.qihoo.messenger;

import static org.junit.Assert.assertEquals;

import com.qihoo.messenger.annotation.Keep;
import com.qihoo.messenger.internal.peer.InvocationDispatcher;
import com.qihoo.messenger.internal.transport.Request;
import com.qihoo.messenger.replugin.ReMessenger;
import com.qihoo360.replugin.RePlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of the messenger that the plug-in's API rests on, over a channel of the test's own. */
@RunWith(RobolectricTestRunner.class)
public class MessengerRulesTest {

    private static final String BINDER = "plugin:rules:Messenger";

    @Keep
    public interface Counter {
        int count();
    }

    /** Same signature as Counter's count(). */
    @Keep
    public interface Tally {
        int count();
    }

    @Keep
    public interface Kept {
    }

    public interface NotKept {
    }

    @Keep
    public interface Sink {
        int takeKept(Kept arg);

        int take(NotKept arg);
    }

    /** Has count() of its own, but not as Counter's. */
    public static class NotACounter {
        public int count() {
            return 7;
        }
    }

    public static class CountingSink implements Sink {
        int calls;

        @Override public int takeKept(Kept arg) {
            calls++;
            return 5;
        }

        @Override public int take(NotKept arg) {
            calls++;
            return 5;
        }
    }

    @Before
    public void setUp() {
        // Static switches: debug mode rethrows integrity failures, a disabled check lets them through.
        Messenger.S_DEBUG = false;
        InvocationDispatcher.enabled = true;
    }

    @After
    public void tearDown() {
        RePlugin.unregisterGlobalBinder(BINDER);
    }

    private static <T> T client(Class<T> type) {
        return new ReMessenger().asClient("rules", BINDER).of(type);
    }

    @Test
    public void missingMethodAnswersCode2AndSameSignatureStaysApart() throws Exception {
        new ReMessenger().asServer(BINDER).serve(Counter.class.getName(), new NotACounter())
                .serve(Tally.class.getName(), (Tally) () -> 9);

        // Counter's call goes first, so its method is the one cached under the shared signature.
        assertEquals(0, client(Counter.class).count());
        assertEquals(9, client(Tally.class).count());

        Request request = new Request(Counter.class.getName(), "count", new Object[0],
                MessengerMethod.buildSignature(Counter.class.getMethod("count")), (byte) 0);
        assertEquals(2, Channel.Stub.asInterface(RePlugin.getGlobalBinder(BINDER)).send(request).code);
    }

    @Test
    public void interfaceArgumentWithoutKeepNeverReachesServer() {
        CountingSink served = new CountingSink();
        new ReMessenger().asServer(BINDER).serve(served);
        Sink sink = client(Sink.class);

        assertEquals(5, sink.takeKept(new Kept() { }));
        assertEquals(1, served.calls);

        assertEquals(0, sink.take(new NotKept() { }));
        assertEquals(1, served.calls);
    }
}
