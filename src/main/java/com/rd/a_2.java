package com.rd;

import e9.b_2;

public class a_2 implements b_2.a_2 {

    public a_3 c;
    public i9.a_2 a;
    public d9.a_2 b;

    public a_2(a_3 c) {
        this.c = c;
        i9.a_2 holder = new i9.a_2();
        a = holder;
        if (holder.a == null) {
            holder.a = new k9.a_2();
        }
        k9.a_2 attributes = holder.a;
        b = new d9.a_2(attributes, this);
    }

    public k9.a_2 a() {
        i9.a_2 holder = a;
        // Created on first access.
        if (holder.a == null) {
            holder.a = new k9.a_2();
        }
        return holder.a;
    }

    public void b(f9.a_2 value) {
        a.b.a = value;
        a_3 listener = this.c;
        if (listener != null) {
            ((PageIndicatorView) listener).invalidate();
        }
    }

    public interface a_3 {}
}
