/*
 * Integer order status codes shared as plain int constants; the values skip 10 and start at 4, so
 * no code may assume a contiguous range.
 */
package ir.elvonor.consumer.constants;

public class OrdersStatus {

    public static final int ASSIGNED = 4;
    public static final int WAITING_PAYMENT = 5;
    public static final int DONE = 6;
    public static final int CANCELED_BY_CUSTOMER = 7;
    public static final int CANCELED_BY_TECHNICIAN = 8;
    public static final int DOING = 9; //انجام در حال انجام
    public static final int PART_PENDING = 11; // قطعه در انتظار
    public static final int PURCHASE_ORDER = 12; // خرید
}
