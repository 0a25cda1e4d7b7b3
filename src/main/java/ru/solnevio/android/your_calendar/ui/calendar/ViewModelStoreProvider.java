package ru.solnevio.android.your_calendar.ui.calendar;

import ktcore.LazyValue;

import ktfunctions.Producer;

import ktutil.KtHelpers;

import ktjvm.LambdaBase;

/**
 * See {@link CalendarFragment#CalendarFragment()}.
 */
public final class ViewModelStoreProvider extends LambdaBase implements Producer {
    public final LazyValue owner;

    public ViewModelStoreProvider(LazyValue owner) {
        super(0);
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        // Store of the shared owner, the same one the extras and factory providers read, so all
        // three agree.
        return KtHelpers.ownerOf(owner).getViewModelStore();
    }
}
