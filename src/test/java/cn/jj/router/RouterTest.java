/*
 * Checks how Router hands a dispatched result to callbacks. A callback registered for a type with
 * the true flag fires only once. One registered with false keeps firing. Any type with no live
 * callback goes to the global callback, which also receives the type number.
 */
package cn.jj.router;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    @Test
    public void registeredOnceAndUnregisteredTypesAreRouted() {
        final List<String> got = new ArrayList<String>();
        Router.setGlobalCallback(new GlobalCallback() {
            @Override
            public void onGlobalResult(int all, int id, String data) {
                got.add("global " + all + " " + id + " " + data);
            }
        });
        // The true flag makes this callback answer only the first dispatch of 7001, so the second
        // one, id 2, reaches the global callback instead.
        Router.register(7001, new ResultCallback() {
            @Override
            public void onResult(int id, String data) {
                got.add("once " + id + " " + data);
            }
        }, true);
        Router.register(7002, new ResultCallback() {
            @Override
            public void onResult(int id, String data) {
                got.add("kept " + id + " " + data);
            }
        }, false);

        Router.dispatch(7001, 1, "a");
        Router.dispatch(7001, 2, "b");
        Router.dispatch(7002, 3, "c");
        Router.dispatch(7002, 4, "d");
        Router.dispatch(7003, 5, "e");

        assertEquals("[once 1 a, global 7001 2 b, kept 3 c, kept 4 d, global 7003 5 e]", got.toString());
    }
}
