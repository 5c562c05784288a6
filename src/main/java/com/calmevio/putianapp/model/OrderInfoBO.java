package com.calmevio.putianapp.model;

/**
 * 订单详情: the order (OrderBO's fields) with its goods and its codes (yiMa, each with its QR picture).
 */
public class OrderInfoBO extends OrderBO {
	private static final long serialVersionUID = 1L;
}
