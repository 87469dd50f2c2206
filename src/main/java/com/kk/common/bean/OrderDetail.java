package com.kk.common.bean;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

@Keep
public class OrderDetail {

    /**
     * The refund and payment codes reuse -1, 0 and 2 with different meanings. Read a status only
     * after isOrder() says which kind of record this is.
     */
    public static final int TYPE_REFUNDING = -1;
    public static final int TYPE_REFUND_FINISH = 0;
    public static final int TYPE_REFUND_CLOSED = 2;
    /**
     * 待支付
     */
    public static final int TYPE_WHIT_PAY = 0;
    public static final int TYPE_NOT_PAY_CLOSED = -1;
    /**
     * 支付成功
     */
    public static final int TYPE_PAY_SUCCESS = 1;
    public static final int TYPE_PAY_REFUND_CLOSED = 2;

    /**
     * "courseIsCombine":false,//是否是组合课，true：是，false：不是
     * "courseLessonCount":30,  // int  课节总数
     * "courseName": "Time课程 语文",
     * "courseSubjectNumber": 1,//课程科目 数
     * "courseType": 2, // int   订单类型  1，直播课 2，录播课
     * <p>
     * "gmtAutoClosed":1520511380000, //date 交易自动关闭时间
     * "gmtOrderCreated": 1520511080000,
     * "itemOrderSerial": "K61V7RVAXL", //string  课程订单号字符串
     * "itemOrderStatus": -1, // int  订单状态 1：已支付 ，-1 未支付 0已经退款 -2支付失败自动退款 2 已关闭
     * "payAmount": 2000,           // int  实付
     * "payOrderId": 329,      // int  支付时的订单号
     * "payTaskId": 37,       // int  支付任务编号
     * "payTime": 1520511274000, //实际支付时间
     * "payWayDetailCn": "支付宝", //
     * <p>
     * "priceOne": 2000,
     * "priceTotal":2000, // int  总价
     * "schoolName":"xxx测试节点",
     * "systemDate": 1520511314000 // 当前服务器时间
     */
    public String payWayDetailCn;
    /**
     * Times are epoch milliseconds. In the sample, auto-close is 1520511380000 − 1520511080000 =
     * 300000 ms, five minutes after creation.
     */
    public long gmtAutoClosed;
    public long gmtOrderCreated;
    public String itemOrderSerial;
    public long payAmount;
    public long payOrderId;
    public long payTaskId;
    public long payTime;
    public String schoolName;
    public long priceTotal;
    public long priceOne;
    public long systemDate;
    public String courseName;
    public int courseType;
    public int courseSubjectNumber;
    public int itemOrderStatus;
    public boolean courseIsCombine;
    public int courseLessonCount;
    /**
     * "courseId": 13,  //long
     * "itemCovers": 课程封面
     * "orderId": 1056,//编号
     */
    public String itemCovers;
    public long courseId;
    /**
     * The response key "orderId" or "id" fills this field. If both keys are present, Gson keeps
     * the last one it reads.
     */
    @SerializedName(alternate = "id", value = "orderId")
    public long orderId;
    public long refundAmount;
    public long refundApplyTime;
    public String refundSerial;
    public int refundStatus;
    public String refundStatusCn;

    /**
     * A null or empty refund serial marks a plain order. Any non-empty serial marks a refund
     * record.
     */
    public boolean isOrder() {
        return TextUtils.isEmpty(refundSerial);
    }
}
