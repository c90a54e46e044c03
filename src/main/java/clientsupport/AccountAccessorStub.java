package clientsupport;

public class AccountAccessorStub {

    public static int stubMarker;
}
