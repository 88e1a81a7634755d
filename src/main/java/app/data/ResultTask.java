package app.data;

public final class ResultTask implements p5.a_2 {
    public final int kind;
    public final O1.j target;

    public ResultTask(O1.j j0, int v) {
        this.kind = v;
        this.target = j0;
    }

    @Override  // p5.a_2
    public final Object a() {
        // Both kinds make the same call on target.
        switch(this.kind) {
            case 0: {
                return a.a_2.z(this.target);
            }
            default: {
                return a.a_2.z(this.target);
            }
        }
    }
}
