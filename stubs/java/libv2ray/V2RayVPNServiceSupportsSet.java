// Stand-in for the libv2ray proxy core: the callback interface the core calls back into.
package libv2ray;

public interface V2RayVPNServiceSupportsSet {
    long onEmitStatus(long code, String message);

    long setup(String conf);

    long prepare();

    long shutdown();

    boolean protect(long fd);
}
