// Stand-in for the libv2ray proxy core: the package-level entry point that makes a core instance.
package libv2ray;

public abstract class Libv2ray {
    public static V2RayPoint newV2RayPoint(V2RayVPNServiceSupportsSet supportSet, boolean async) {
        return new V2RayPoint(supportSet, async);
    }
}
