package com.BriraRio.adapter.vip.holder;

import com.BriraRio.data.Address;

public class AddressCallbacks {
    public interface OnAddressConfirmed {
        void onAddressConfirmed(Address info);
    }
}
