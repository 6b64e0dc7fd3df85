// Stand-in for the platform: a distributed-transaction scene.
package kd.bos.kdtx.sdk.entity;

public class BaseTxSceneInfo {
    private final String id;
    private final String name;

    public BaseTxSceneInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
