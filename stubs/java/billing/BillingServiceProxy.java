// Stand-in for the Play Billing Library's AIDL proxy of the store's billing service (billing 7.1.1 is served and used:
// its own proxy, zzal, extends the library's binder base, while the shrunk connection code casts the service to the
// binder base that R8 shared with the Ads SDK, D7). Calls by name go to the library's proxy on the same binder.
package billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.D7;
import com.google.android.gms.internal.play_billing.*;

public final class BillingServiceProxy extends D7 implements zzan {
    private final zzan library;

    public BillingServiceProxy(IBinder remote) {
        super(remote, "com.android.vending.billing.IInAppBillingService");
        // Unlike the library's own proxy, which writes each call's parcel itself, every method
        // here hands its arguments on unchanged to this second proxy on the same binder.
        this.library = zzam.zzu(remote);
    }

    public int zza(int a0, String a1, String a2) throws RemoteException { return library.zza(a0, a1, a2); }
    public int zzy(int a0, String a1, String a2) throws RemoteException { return library.zzy(a0, a1, a2); }
    public int zzc(int a0, String a1, String a2, Bundle a3) throws RemoteException { return library.zzc(a0, a1, a2, a3); }
    public Bundle zzd(int a0, String a1, String a2, Bundle a3) throws RemoteException { return library.zzd(a0, a1, a2, a3); }
    public Bundle zze(int a0, String a1, String a2, Bundle a3) throws RemoteException { return library.zze(a0, a1, a2, a3); }
    public Bundle zzf(int a0, String a1, String a2, String a3, String a4) throws RemoteException { return library.zzf(a0, a1, a2, a3, a4); }
    public Bundle zzg(int a0, String a1, String a2, String a3, String a4, Bundle a5) throws RemoteException { return library.zzg(a0, a1, a2, a3, a4, a5); }
    public Bundle zzh(int a0, String a1, String a2, String a3, Bundle a4) throws RemoteException { return library.zzh(a0, a1, a2, a3, a4); }
    public Bundle zzi(int a0, String a1, String a2, String a3) throws RemoteException { return library.zzi(a0, a1, a2, a3); }
    public Bundle zzj(int a0, String a1, String a2, String a3, Bundle a4) throws RemoteException { return library.zzj(a0, a1, a2, a3, a4); }
    public Bundle zzk(int a0, String a1, String a2, Bundle a3) throws RemoteException { return library.zzk(a0, a1, a2, a3); }
    public Bundle zzl(int a0, String a1, String a2, Bundle a3, Bundle a4) throws RemoteException { return library.zzl(a0, a1, a2, a3, a4); }
    public void zzm(int a0, String a1, Bundle a2, zzy a3) throws RemoteException { library.zzm(a0, a1, a2, a3); }
    public void zzn(int a0, String a1, Bundle a2, zzaa a3) throws RemoteException { library.zzn(a0, a1, a2, a3); }
    public void zzo(int a0, String a1, Bundle a2, zzac a3) throws RemoteException { library.zzo(a0, a1, a2, a3); }
    public void zzp(int a0, String a1, Bundle a2, zzae a3) throws RemoteException { library.zzp(a0, a1, a2, a3); }
    public void zzq(int a0, String a1, Bundle a2, zzag a3) throws RemoteException { library.zzq(a0, a1, a2, a3); }
    public void zzr(int a0, String a1, Bundle a2, zzai a3) throws RemoteException { library.zzr(a0, a1, a2, a3); }
    public void zzs(int a0, String a1, Bundle a2, zzak a3) throws RemoteException { library.zzs(a0, a1, a2, a3); }
    public void zzt(int a0, String a1, Bundle a2, zzap a3) throws RemoteException { library.zzt(a0, a1, a2, a3); }
}
