/* Stand-in for Google Sign-In (play-services-auth; a sign-in service, not reachable here): only the members this app calls. */
package com.google.android.gms.tasks;

/** An already finished task: it holds a result or the exception it failed with. */
public class Task<TResult> {
    private final TResult mResult;
    private final Exception mException;

    Task(TResult result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    public boolean isComplete() { return true; }
    public boolean isSuccessful() { return mException == null; }
    public Exception getException() { return mException; }

    public TResult getResult() {
        if (mException != null) throw new RuntimeException(mException);
        return mResult;
    }

    /** Throws the failure itself when it is an exceptionType, as the library does. */
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(mException)) throw exceptionType.cast(mException);
        return getResult();
    }
}
