package kr.co.melnozo.biner.sewageapp.adapter;

/**
 * One service notice row, the same as an office notice row.
 */
public class ServiceNoticeItem extends OfficeNoticeItem {
}
