package com.pelsaro.and.liuliu.fragment;

public final class _$$Lambda$ScreenSlidePageFragment$7$W11zWT9cfgZ_5KIlwBczZro1d40 implements Runnable
{
    public final ScreenSlidePageFragment$7 f$0;
    public final int f$1;
    public final String f$2;
    public final String f$3;
    public final String f$4;
    public final String f$5;
    
    public _$$Lambda$ScreenSlidePageFragment$7$W11zWT9cfgZ_5KIlwBczZro1d40(final ScreenSlidePageFragment$7 outer, final int index, final String first, final String second, final String third, final String fourth) {
        this.f$0 = outer;
        this.f$1 = index;
        this.f$2 = first;
        this.f$3 = second;
        this.f$4 = third;
        this.f$5 = fourth;
    }
    
    @Override
    public final void run() {
        this.f$0._lambda$if100000$0$ScreenSlidePageFragment$7(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5);
    }
}
