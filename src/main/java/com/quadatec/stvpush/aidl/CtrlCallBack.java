/*
 * Binder interface with one remote call, handle, which sends a request string and returns a reply
 * string. Stub is the receiving side: it unpacks an incoming call and runs handle. Proxy is the
 * calling side: it packs the argument, sends the transaction and reads back the result.
 */
package com.quadatec.stvpush.aidl;

public interface CtrlCallBack extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements CtrlCallBack
  {
    private static final java.lang.String DESCRIPTOR = "com.quadatec.stvpush.aidl.CtrlCallBack";
    /** Construct the stub and attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an CtrlCallBack interface,
     * generating a proxy if needed.
     */
    public static CtrlCallBack asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // A binder from the same process returns its local object, so calls skip parceling; only a
      // remote binder gets a Proxy.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof CtrlCallBack))) {
        return ((CtrlCallBack)iin);
      }
      return new CtrlCallBack.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_handle:
        {
          // Rejects parcels whose leading token is not this descriptor; the reads below must
          // mirror the Proxy's writes in the same order.
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _result = this.handle(_arg0);
          // Written before the result because the Proxy calls readException first.
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
      }
      return super.onTransact(code, data, reply, flags);
    }
    private static class Proxy implements CtrlCallBack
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
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public java.lang.String handle(java.lang.String reqContent) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(reqContent);
          // Flag 0 makes a blocking two-way call that returns once the other side has filled the
          // reply.
          mRemote.transact(Stub.TRANSACTION_handle, _data, _reply, 0);
          // Rethrows an exception reported by the remote side before the result is read.
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          // Parcels come from a shared pool, so both are returned even when transact throws.
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
    }
    static final int TRANSACTION_handle = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
  }
  public java.lang.String handle(java.lang.String reqContent) throws android.os.RemoteException;
}
