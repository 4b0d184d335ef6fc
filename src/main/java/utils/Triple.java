/*
 * Holds three values of possibly different types, fixed at construction and read back through one
 * getter each.
 */
package utils;

public class Triple<A, B, C> {
    private final A m_first;
    private final B m_second;
    private final C m_third;

    public Triple(A first, B second, C third) {
        m_first = first;
        m_second = second;
        m_third = third;
    }

    public A getFirst() {
        return m_first;
    }

    public B getSecond() {
        return m_second;
    }

    public C getThird() {
        return m_third;
    }
}
