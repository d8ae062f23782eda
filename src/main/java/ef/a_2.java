package ef;

import df.b_2;

import he.c_2;
import he.d_2;
import he.m0_2;
import he.n0_2;
import he.r_2;
import he.s_2;
import he.u_2;

import hf.a1_2;
import hf.a3_2;
import hf.c0_2;
import hf.d0_2;
import hf.d1_2;
import hf.d2_2;
import hf.e1_2;
import hf.f1_2;
import hf.f_2;
import hf.h_2;
import hf.i0_2;
import hf.i2_2;
import hf.i_2;
import hf.j2_2;
import hf.k2_2;
import hf.k_2;
import hf.l_2;
import hf.m1_2;
import hf.m2_2;
import hf.n1_2;
import hf.p1_2;
import hf.p2_2;
import hf.q2_2;
import hf.q_2;
import hf.s0_2;
import hf.s2_2;
import hf.t0_2;
import hf.t2_2;
import hf.v2_2;
import hf.w2_2;
import hf.y0_2;
import hf.y2_2;
import hf.z2_2;

import td.b0_2;
import td.g0_2;
import td.j0_2;
import td.z_2;

/**
 * Static factories for b_2 instances. Each receiver overload passes its receiver only to the check
 * and never reads it again, so every receiver of a type yields the same shared object.
 */
public abstract class a_2 {
    public static final b_2 A(r_2 receiver) {
        s_2.e(receiver, "<this>");
        return t0_2.a;
    }

    public static final b_2 B(u_2 receiver) {
        s_2.e(receiver, "<this>");
        return e1_2.a;
    }

    public static final b_2 C(m0_2 receiver) {
        s_2.e(receiver, "<this>");
        return j2_2.a;
    }

    public static final b_2 D(n0_2 receiver) {
        s_2.e(receiver, "<this>");
        return k2_2.a;
    }

    public static final b_2 E(re.a_2.a_3 receiver) {
        s_2.e(receiver, "<this>");
        return d0_2.a;
    }

    public static final b_2 F(z_2.a_2 receiver) {
        s_2.e(receiver, "<this>");
        return q2_2.a;
    }

    public static final b_2 G(b0_2.a_2 receiver) {
        s_2.e(receiver, "<this>");
        return t2_2.a;
    }

    public static final b_2 H(td.d0_2.a_2 receiver) {
        s_2.e(receiver, "<this>");
        return w2_2.a;
    }

    public static final b_2 I(g0_2.a_2 receiver) {
        s_2.e(receiver, "<this>");
        return z2_2.a;
    }

    public static final b_2 J(j0_2 receiver) {
        s_2.e(receiver, "<this>");
        return a3_2.b;
    }

    /**
     * Builds a new d2_2 on every call and passes kClass and elementSerializer on in that order.
     */
    public static final b_2 a(oe.b_2 kClass, b_2 elementSerializer) {
        s_2.e(kClass, "kClass");
        s_2.e(elementSerializer, "elementSerializer");
        return new d2_2(kClass, elementSerializer);
    }

    /**
     * The no-argument factories return shared static fields, so repeated calls give the identical
     * object.
     */
    public static final b_2 b() {
        return h_2.c;
    }

    public static final b_2 c() {
        return k_2.c;
    }

    public static final b_2 d() {
        return q_2.c;
    }

    public static final b_2 e() {
        return hf.b0_2.c;
    }

    public static final b_2 f() {
        return i0_2.c;
    }

    public static final b_2 g() {
        return s0_2.c;
    }

    /**
     * Unlike the no-argument factories, the element-based factories allocate a new wrapper on each
     * call.
     */
    public static final b_2 h(b_2 elementSerializer) {
        s_2.e(elementSerializer, "elementSerializer");
        return new f_2(elementSerializer);
    }

    public static final b_2 i() {
        return d1_2.c;
    }

    /**
     * The key serializer comes first. Both parameters share a type, so swapping them still
     * compiles but swaps their roles.
     */
    public static final b_2 j(b_2 keySerializer, b_2 valueSerializer) {
        s_2.e(keySerializer, "keySerializer");
        s_2.e(valueSerializer, "valueSerializer");
        return new f1_2(keySerializer, valueSerializer);
    }

    /**
     * Same argument order as j, but it builds a y0_2 instead of an f1_2.
     */
    public static final b_2 k(b_2 keySerializer, b_2 valueSerializer) {
        s_2.e(keySerializer, "keySerializer");
        s_2.e(valueSerializer, "valueSerializer");
        return new y0_2(keySerializer, valueSerializer);
    }

    public static final b_2 l() {
        return m1_2.a;
    }

    /**
     * Key then value, as in j and k. The result is a new p1_2.
     */
    public static final b_2 m(b_2 keySerializer, b_2 valueSerializer) {
        s_2.e(keySerializer, "keySerializer");
        s_2.e(valueSerializer, "valueSerializer");
        return new p1_2(keySerializer, valueSerializer);
    }

    public static final b_2 n(b_2 elementSerializer) {
        s_2.e(elementSerializer, "elementSerializer");
        return new a1_2(elementSerializer);
    }

    public static final b_2 o() {
        return i2_2.c;
    }

    /**
     * The three serializers are passed on in a, b, c order.
     */
    public static final b_2 p(b_2 aSerializer, b_2 bSerializer, b_2 cSerializer) {
        s_2.e(aSerializer, "aSerializer");
        s_2.e(bSerializer, "bSerializer");
        s_2.e(cSerializer, "cSerializer");
        return new m2_2(aSerializer, bSerializer, cSerializer);
    }

    public static final b_2 q() {
        return p2_2.c;
    }

    public static final b_2 r() {
        return s2_2.c;
    }

    public static final b_2 s() {
        return v2_2.c;
    }

    public static final b_2 t() {
        return y2_2.c;
    }

    // Wraps the serializer unless its descriptor already reports it as nullable.
    public static final b_2 u(b_2 serializer) {
        s_2.e(serializer, "<this>");
        // When the descriptor already reports nullable, the argument itself is returned, not a new
        // object.
        return !serializer.a().c() ? new n1_2(serializer) : serializer;
    }

    public static final b_2 v(c_2 receiver) {
        s_2.e(receiver, "<this>");
        return i_2.a;
    }

    public static final b_2 w(d_2 receiver) {
        s_2.e(receiver, "<this>");
        return l_2.a;
    }

    public static final b_2 x(he.f_2 receiver) {
        s_2.e(receiver, "<this>");
        return hf.r_2.a;
    }

    public static final b_2 y(he.k_2 receiver) {
        s_2.e(receiver, "<this>");
        return c0_2.a;
    }

    public static final b_2 z(he.l_2 receiver) {
        s_2.e(receiver, "<this>");
        return hf.j0_2.a;
    }
}
