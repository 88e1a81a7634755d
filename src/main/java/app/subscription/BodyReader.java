package app.subscription;

/**
 * Mode 0 wraps a mode 1 reader of the same response, so the text goes through readTextLimited and
 * the response is closed afterwards.
 */
public final class BodyReader implements p5.a_2 {
    // 0 reads the body and closes the response, any other value returns the raw body text.
    public final int mode;
    public final I5.v_2 response;

    public BodyReader(I5.v_2 httpResponse, int mode) {
        this.mode = mode;
        this.response = httpResponse;
    }

    @Override
    public final Object a() {
        switch (this.mode) {
            case 0: {
                I5.v_2 httpResponse = this.response;
                String text;
                try {
                    text = DelayCalculator.readTextLimited(new BodyReader(httpResponse, 1));
                } catch (Throwable th) {
                    try {
                        throw th;
                    } finally {
                        Q5.d_2.m(httpResponse, th);
                    }
                }
                // Reached only after the text was read; failures go through the catch above.
                httpResponse.close();
                return text;
            }
            default: {
                I5.y_2 responseBody = this.response.b0;
                q5.h_2.b(responseBody);
                return responseBody.c();
            }
        }
    }
}
