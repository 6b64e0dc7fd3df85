package kd.bos.cbs.plugin.archive.common.constant;

/**
 * 数据归档常量
 */
public interface ArchiveConstant {
}
