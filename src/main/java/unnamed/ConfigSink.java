package unnamed;

public interface ConfigSink extends ConfigBase {

    void setAlias(String s);

    void setKeyUsages(int[] i);

    void setCritical(boolean b);

}
