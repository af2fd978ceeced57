/*
 * Both public lists start empty, so callers fill them directly.
 */
package cmrs.corpus;

/**
 * 名前の通り分布表とマッチ一覧をペアにするためだけのもの
 */
public class DistriMatches {

    public FreqList distributionList = new FreqList();
    public FreqList totalMatchList = new FreqList();
}
