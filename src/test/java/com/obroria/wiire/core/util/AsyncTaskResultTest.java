/*
 * Checks that AsyncTaskResult.getResult throws the stored exception itself, the same instance,
 * whenever one is set, even when a result is present too. With no exception it returns the result.
 */
package com.obroria.wiire.core.util;

import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

public class AsyncTaskResultTest {

    @Test
    public void getResultRethrowsTheStoredExceptionUnchangedOrHandsBackTheResult() throws Exception {
        IOException failure = new IOException("offline");
        try {
            // A result is given as well, which shows that the exception takes precedence over it.
            new AsyncTaskResult<String>("ignored", failure).getResult();
            fail();
        } catch (IOException e) {
            assertSame(failure, e);
        }
        assertEquals("ok", new AsyncTaskResult<String>("ok", null).getResult());
    }
}
