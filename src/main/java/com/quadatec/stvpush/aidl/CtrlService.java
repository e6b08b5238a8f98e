/*
 * Binder interface of the push service: an app registers, under a service name, the callback that
 * receives the server's ctrl commands for that name.
 */
package com.quadatec.stvpush.aidl;
/**
 * Callers get an instance from Stub.asInterface, and the service side implements it by extending
 * Stub.
 */
public interface CtrlService extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements CtrlService
  {
    /**
     * The interface token. The proxy writes it before each call's arguments, and enforceInterface
     * checks it on the service side, so both sides must use the same string.
     */
    private static final java.lang.String DESCRIPTOR = "com.quadatec.stvpush.aidl.CtrlService";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process returns
      // it directly.
      this.attachInterface(this, DESCRIPTOR);
    }
    public static CtrlService asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // In the process that owns the binder, this finds the Stub itself, and calls skip
      // marshalling. Elsewhere a Proxy sends each call through transact.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof CtrlService))) {
        return ((CtrlService)iin);
      }
      return new CtrlService.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      switch (code)
      {
        // Answers with the descriptor, so a client can ask which interface this binder implements.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_register:
        {
          data.enforceInterface(DESCRIPTOR);
          // Arguments are read in the order the Proxy writes them: the name, then the callback's
          // binder. asInterface turns that binder back into a CtrlCallBack, or null for a null
          // binder.
          java.lang.String _arg0 = data.readString();
          CtrlCallBack _arg1 = CtrlCallBack.Stub.asInterface(data.readStrongBinder());
          int _result = this.register(_arg0, _arg1);
          // The no-exception marker comes before the result, because the Proxy's readException
          // consumes it before readInt.
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_unregister:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0 = data.readString();
          this.unregister(_arg0);
          reply.writeNoException();
          return true;
        }
      }
      // Codes this interface does not define fall through to Binder's own handling.
      return super.onTransact(code, data, reply, flags);
    }
    private static class Proxy implements CtrlService
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      @Override public int register(java.lang.String name, CtrlCallBack cb) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(name);
          // A null callback is sent as a null binder.
          _data.writeStrongBinder((((cb!=null))?(cb.asBinder()):(null)));
          // Flags 0 make this a blocking call that waits for the reply.
          mRemote.transact(Stub.TRANSACTION_register, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          // Parcels from obtain go back to the pool in finally, even when transact or
          // readException throws.
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void unregister(java.lang.String name) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(name);
          mRemote.transact(Stub.TRANSACTION_unregister, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION in method order. Stub and Proxy must agree on
     * them, so reordering methods breaks clients built against the old order.
     */
    static final int TRANSACTION_register = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_unregister = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
  }
  public int register(java.lang.String name, CtrlCallBack cb) throws android.os.RemoteException;
  public void unregister(java.lang.String name) throws android.os.RemoteException;
}
